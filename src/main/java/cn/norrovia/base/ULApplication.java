package cn.norrovia.base;

import android.app.Application;

/**
 * The SDK's Application, named in the manifest; it keeps itself for the SDK's static calls.
 */
public class ULApplication extends Application {

    private static ULApplication instance;

    public static ULApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate; getInstance returns null until then.
        instance = this;
    }
}

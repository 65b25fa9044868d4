/*
 * Immutable wrapper for the token that a GameAccount's login passes to its callback.
 */
package cn.norrovia.base.onlinegame;

public class Token {

    private final String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

// Stand-in for the reward a reward video grants: not the real service.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}

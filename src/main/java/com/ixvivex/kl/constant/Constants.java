package com.ixvivex.kl.constant;

public class Constants {

    public static class HealthyConstants {
        /** Preference key: rescue-walk mode of the health shoe. */
        public static final String SOS_WALK_KEY = "sosWalk";
    }
}

/*
 * Stand-in for libFunc.so (HeavenTao audio library, not available). NativeCallManager loads it,
 * but no Java class in the app declares natives from it, so it is empty.
 */

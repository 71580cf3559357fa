/*
 * Stand-in for libSpeex.so (HeavenTao audio library, not available). NativeCallManager loads it;
 * the HeavenTao.Audio classes here are plain Java (stubs/android/java), so it holds nothing.
 */

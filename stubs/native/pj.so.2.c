/*
 * Stand-in for libpj.so.2.so (pjlib, not available; System.loadLibrary("pj.so.2") maps to this
 * file name). NativeCallManager loads it, but no Java class declares natives from it: the P2P
 * session natives are in the kl_media stand-in. So it is empty.
 */

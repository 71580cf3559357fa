package media.kim.com.allefen.listener;

/**
 * One callback with a success flag and an untyped result the receiver has to cast.
 */
public interface ResultListener {
    /**
     * Function result listener
     * @param result  true:the function has result,false:the network has not result
     * @param object  the result data structure
     */
    void onResult(boolean result,Object object);
}

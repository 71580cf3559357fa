/*
 * Callback that receives a long time value once scrolling completes.
 */
package com.ixvivex.kl.widget.chatrecord;

public interface IScrollListener
{
    void onScrollCompelete(long time);
}

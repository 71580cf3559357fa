package com.ixvivex.kl.image;

import com.bumptech.glide.request.RequestOptions;

/**
 * Default request options type of {@link GlideRequests} (hand-written processor output).
 */
public final class GlideOptions extends RequestOptions {
}

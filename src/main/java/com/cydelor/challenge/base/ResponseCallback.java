package com.cydelor.challenge.base;

import com.cydelor.challenge.server.response.BaseResponseModel;

/**
 * The callback of calls made through ChallengeServer; it handles answers the same way as
 * ApiCallback.
 */
public abstract class ResponseCallback<T extends BaseResponseModel> extends ApiCallback<T> {
}

package com.cydelor.challenge.api;

/** The chat screen's way to the challenge API; the same client ApiFactory makes. */
public final class ApiClient {
    private ApiClient() {
    }

    public static ChallengeApi getService() {
        return ApiFactory.createApiService();
    }
}

package com.oblarix.protecthor.repository.api;

/**
 * The answer to a server request: the parsed result, or the error's message.
 */
public interface OnApiResponse {
    void onResult(Object result);

    void onError(String errorMessage);
}

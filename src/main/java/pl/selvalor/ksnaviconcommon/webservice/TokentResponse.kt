package pl.selvalor.ksnaviconcommon.webservice

/**
 * Outcome of a token request: the tokens, or only the error description when it failed.
 */
class TokentResponse {
    var accessToken: String? = null
    var refreshToken: String? = null
    var errorDescription: String? = null

    constructor(accessToken: String?, refreshToken: String?) {
        this.accessToken = accessToken
        this.refreshToken = refreshToken
    }

    constructor(errorDescription: String?) {
        this.errorDescription = errorDescription
    }
}

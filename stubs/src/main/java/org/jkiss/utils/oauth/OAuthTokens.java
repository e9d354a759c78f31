// Host stand-in: the tokens an OAuth sign-in gives.
package org.jkiss.utils.oauth;

public record OAuthTokens(String accessToken, String refreshToken) {
}

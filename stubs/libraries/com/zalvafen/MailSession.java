// Stand-in for the native mail library's com.zalvafen API, which is not served here: the settings
// that IMAPSession and SMTPSession share, as jakarta.mail properties.
package com.zalvafen;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class MailSession {

    private String hostname;
    private int port;
    private String username;
    private String password;
    private int connectionType = ConnectionType.ConnectionTypeClear;
    private int authType = AuthType.AuthTypeSASLNone;
    private boolean checkCertificateEnabled = true;
    private long timeout = 30;
    private String oauth2Token;

    public String hostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int port() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String username() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String password() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int connectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int authType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public boolean isCheckCertificateEnabled() {
        return checkCertificateEnabled;
    }

    public void setCheckCertificateEnabled(boolean checkCertificateEnabled) {
        this.checkCertificateEnabled = checkCertificateEnabled;
    }

    /** In seconds. */
    public long timeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String OAuth2Token() {
        return oauth2Token;
    }

    public void setOAuth2Token(String token) {
        this.oauth2Token = token;
    }

    /** The jakarta.mail protocol name: protocol, or with TLS from the start protocol + "s". */
    String protocol(String protocol) {
        return connectionType == ConnectionType.ConnectionTypeTLS ? protocol + "s" : protocol;
    }

    /** The password to log in with: the OAuth2 token for the OAuth2 auth types. */
    String secret() {
        return isOAuth2() ? oauth2Token : password;
    }

    private boolean isOAuth2() {
        return authType == AuthType.AuthTypeXOAuth2 || authType == AuthType.AuthTypeXOAuth2Outlook;
    }

    /** A jakarta.mail session for the protocol; natives are the mechanisms it has without SASL. */
    Session session(String protocol, List<String> natives) {
        String name = protocol(protocol);
        String prefix = "mail." + name + ".";
        Properties properties = new Properties();
        properties.put(prefix + "connectiontimeout", String.valueOf(timeout * 1000));
        properties.put(prefix + "timeout", String.valueOf(timeout * 1000));
        properties.put(prefix + "writetimeout", String.valueOf(timeout * 1000));
        if (connectionType == ConnectionType.ConnectionTypeStartTLS) {
            properties.put(prefix + "starttls.enable", "true");
            properties.put(prefix + "starttls.required", "true");
        }
        if (checkCertificateEnabled) {
            properties.put(prefix + "ssl.checkserveridentity", "true");
        } else {
            properties.put(prefix + "ssl.trust", "*");
            properties.put(prefix + "ssl.checkserveridentity", "false");
        }
        String mechanism = mechanism();
        if (mechanism != null) {
            if (natives.contains(mechanism)) {
                properties.put(prefix + "auth.mechanisms", mechanism);
            } else {
                properties.put(prefix + "sasl.enable", "true");
                properties.put(prefix + "sasl.mechanisms", mechanism);
            }
        }
        return Session.getInstance(properties);
    }

    private String mechanism() {
        switch (authType) {
            case AuthType.AuthTypeSASLCRAMMD5: return "CRAM-MD5";
            case AuthType.AuthTypeSASLPlain: return "PLAIN";
            case AuthType.AuthTypeSASLGSSAPI: return "GSSAPI";
            case AuthType.AuthTypeSASLDIGESTMD5: return "DIGEST-MD5";
            case AuthType.AuthTypeSASLLogin: return "LOGIN";
            case AuthType.AuthTypeSASLSRP: return "SRP";
            case AuthType.AuthTypeSASLNTLM: return "NTLM";
            case AuthType.AuthTypeSASLKerberosV4: return "KERBEROS_V4";
            case AuthType.AuthTypeXOAuth2:
            case AuthType.AuthTypeXOAuth2Outlook: return "XOAUTH2";
            default: return null;
        }
    }

    /** The library's error for a jakarta.mail failure. */
    static MailException mailException(Exception exception) {
        int code = ErrorCode.ErrorServer;
        for (Throwable t = exception; t != null; t = next(t)) {
            if (t instanceof AuthenticationFailedException) {
                code = ErrorCode.ErrorAuthentication;
                break;
            }
            if (t instanceof SSLHandshakeException || t instanceof SSLPeerUnverifiedException
                    || t instanceof CertificateException
                    || String.valueOf(t.getMessage()).startsWith("Can't verify identity of server")) {
                code = ErrorCode.ErrorCertificate;
                break;
            }
            if (t instanceof IOException) {
                code = ErrorCode.ErrorConnection;
            }
        }
        return new MailException(String.valueOf(exception.getMessage()), code);
    }

    private static Throwable next(Throwable t) {
        if (t instanceof MessagingException && ((MessagingException) t).getNextException() != null) {
            return ((MessagingException) t).getNextException();
        }
        return t.getCause() == t ? null : t.getCause();
    }

    static final List<String> IMAP_MECHANISMS = Arrays.asList("PLAIN", "LOGIN", "NTLM", "XOAUTH2");
    static final List<String> SMTP_MECHANISMS = Arrays.asList("PLAIN", "LOGIN", "DIGEST-MD5", "NTLM", "XOAUTH2");
}

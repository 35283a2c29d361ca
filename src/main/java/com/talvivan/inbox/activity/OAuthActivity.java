/*
 * Runs an OAuth sign-in inside a WebView and returns its outcome to the calling activity.
 * setupWebView needs url, toolbar and webView set first; it loads the url and installs a client
 * that inspects every navigation the page attempts. Each redirect is classified by its query
 * parameters (code, error, state) or by a server error path. It then finishes through
 * finishWithResult or finishWithError. Both echo user, onlySigning and entityId back so the caller
 * can match the result to its request.
 */
package com.talvivan.inbox.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvivan.inbox.InboxBaseActivity;
import com.talvivan.inbox.sura.R;

/**
 * Implementacion basica de un activity que permite realizar el proceso de apertura en webview de la url
 * OAUTH
 */
public class OAuthActivity extends InboxBaseActivity {

    String url; //url que setea para donde ejecutar el oauth

    boolean onlySigning;

    String user;

    Long entityId;

    Toolbar toolbar;

    WebView webView;


    /**
     * La url tenia la capacidad de transmitir un code
     */
    private boolean hasCode(String url) {
        return extractCode(url) != null;
    }

    /**
     * La url tiene la capacidad de transmitir un state
     */
    private boolean hasState(String url) {
        return extractState(url) != null;
    }


    /**
     * Se ha producido un access_denied (cuando en los parametros de la url existe access_denied)
     */
    private boolean isAccessDenied(String url) {
        // Reads the error parameter, so a url ending in ?error=access_denied counts, while
        // ?error=other does not.
        return "access_denied".equals(extractError(url));
    }

    /**
     * Se ha producido un error 500
     */
    private boolean isServerError(String url) {
        // Matches the text anywhere in the url, path or query, and returns false for a null url.
        return (url != null && url.contains("/errores/500.jsf"));
    }

    private String extractCode(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("code");
    }

    private String extractState(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("state");
    }

    private String extractError(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("error");
    }


    /**
     * Devuelve el resultado al usuario
     *
     * @param result
     */
    private void finishWithResult(String result) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("user", user);
        returnIntent.putExtra("only_signing", onlySigning);
        returnIntent.putExtra("entity_id", entityId);

        // A null result means the flow ended without a usable value. It gives RESULT_CANCELED but
        // still carries the identifying extras, unlike the back button's empty cancel.
        if (result != null) {
            returnIntent.putExtra("result", result);
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    /**
     * Finaliza con error la activity
     */
    private void finishWithError(String url) {
        Intent returnIntent = new Intent();

        returnIntent.putExtra("user", user);
        returnIntent.putExtra("only_signing", onlySigning);
        returnIntent.putExtra("entity_id", entityId);

        // buildErrorMessage always returns a string resource, so this cancel result always carries
        // an error extra.
        String error_message = buildErrorMessage(url);
        if (error_message != null) {
            returnIntent.putExtra("error", error_message);
            setResult(RESULT_CANCELED, returnIntent);
        }

        finish();

    }

    /**
     * Construye el mensage de error adecuado
     */
    private String buildErrorMessage(String url) {
        return getString(R.string.inbox_error_marking_sign);
    }


    @Override
    public void onBackPressed() {
        // Cancels with an empty intent, so the caller receives none of the user or entity extras.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public void setupWebView() {

        /**
         * ------------ TOOL BAR ----------------
         */
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Acme Portal");
        /**
         * ---------------- WEB VIEW-----------------
         */
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            /**
             * Maneja la url para determinar que hacer con ella
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the url itself; only unrecognised
                // urls return false and load normally.
                boolean response = true;

                // Order matters: a code wins over everything else, so ?code=abc&error=x still
                // finishes with RESULT_OK and result "abc".
                if (hasCode(url)) {
                    String oAuthResponse = extractCode(url);
                    finishWithResult(oAuthResponse);
                } else if (isAccessDenied(url)) {
                    finishWithResult(null);
                } else if (isServerError(url)) {
                    finishWithError(url);
                } else if (hasState(url)) {
                    // a state that comes with an error ends the flow as a denial does
                    String result = extractError(url) == null? extractState(url) : null;
                    // For ?state=s1 the result is "s1" with RESULT_OK; for ?state=s1&error=e it is
                    // null, giving RESULT_CANCELED.
                    finishWithResult(result);
                } else {
                    response = false;
                }
                return response;
            }
        });

    }

}

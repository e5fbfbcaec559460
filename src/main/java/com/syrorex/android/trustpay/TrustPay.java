/*
 * Shows a card payment dialog and runs a three-step exchange with a payment gateway. The card form
 * is checked and posted to the gateway's request endpoint. The ACS URL in the reply is then posted
 * to, and the returned page is shown in an embedded WebView for 3-D verification. PaRes and MD are
 * scraped from the term page and posted to the gateway's PaRes endpoint. Network calls run on
 * background threads, and each result is posted back through mMainHandler. mPayResponse carries
 * the first reply into the later steps, mTermStarted gates the term-page handling, and each path
 * ends in dismiss, which records a return code and may notify a listener.
 */
package com.syrorex.android.trustpay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Owns one Dialog with its views and one ProgressDialog for its whole life, and can be shown again
 * with new params. Callbacks posted to mMainHandler run on the thread that built the object, and
 * every view update after a network call goes through that handler.
 */
public class TrustPay {

    /**
     * Used for both the connect timeout and the socket read timeout, converted to milliseconds (90
     * * 1000 = 90000).
     */
    static private final int TIMEOUT_SECONDS = 90;

    private final Dialog mDialog;
    private final TextView mTextOrderNo;
    private final TextView mTextTotalAmount;
    private final EditText mEditCredit1;
    private final EditText mEditCredit2;
    private final EditText mEditCredit3;
    private final EditText mEditCredit4;
    private final Spinner mSpinnerMonth;
    private final Spinner mSpinnerYear;
    private final WebView mWebView;
    /**
     * The main panel holds the card form and the web panel holds the 3-D WebView. show resets them
     * to form-visible, and pay3D flips them.
     */
    private final ViewGroup mMainPanel;
    private final ViewGroup mWebPanel;
    private final Handler mMainHandler;
    private final ProgressDialog mProgressDialog;
    /**
     * Set by show only after checkValid passes, then read by the background thread in clickPay.
     */
    private TrustPayParams mThsrParams;
    private OnReturnListener mOnReturnListener;
    /**
     * False from show until the term URL is detected or dismiss runs. While it is true, progress
     * dismissal on page load is suppressed and processHTML is allowed to act.
     */
    private boolean mTermStarted;
    /**
     * Parsed fields of the first gateway reply. pay3D reads PaReq, TermUrl, MD and ACSURL from it,
     * and WebViewClient2 reads TermUrl.
     */
    private Map<String, String> mPayResponse;
    private ResIdProvider mResIdProvider;
    /**
     * The code last passed to dismiss. It is null after the public dismiss().
     */
    private String mRetCode;

    /**
     * "1" selects the _zh layout and messages, and any other value selects the English ones.
     */
    private String mLang;

    private static final String TAG = "TrustPay";

    /**
     * The base comes from the trustpay.gateway system property and is read once when the class
     * loads, so changing the property later does not affect either URL.
     */
    private static final String VerifyReq_URL = System.getProperty("trustpay.gateway", "https://203.0.113.8") + "/TRUSTPAY/VerifyreqAPP";
    private static final String VerifyPaRes_URL = System.getProperty("trustpay.gateway", "https://203.0.113.8") + "/TRUSTPAY/VerifyPAResAPP";

    /**
     * Every layout, view id, string, array and style lookup in this class goes through this
     * provider, keyed by TrustPayRes.
     */
    public interface ResIdProvider {
        public int getResId(TrustPayRes res);
    }

    /**
     * Called from dismiss on the handler thread, and only when the return code is non-null.
     */
    public interface OnReturnListener {
        public void onReturn(TrustPay sender, String retCode);
    }

    /**
     * Logical names resolved to resource ids by ResIdProvider. The _zh entries are picked when
     * mLang is "1".
     */
    public enum TrustPayRes {
        array_months,
        id_buttonClose,
        id_buttonPay,
        id_editTextCredit1,
        id_editTextCredit2,
        id_editTextCredit3,
        id_editTextCredit4,
        id_panelMain,
        id_panelWeb,
        id_spinnerMonth,
        id_spinnerYear,
        id_textViewOrderNo,
        id_textViewTotalAmount,
        id_webView3D,
        layout_date_spinner, layout_trust_dialog,
        layout_trust_dialog_zh,
        string_credit_length_error, string_credit_length_error_zh,
        string_credit_prefix_error,
        string_credit_prefix_error_zh,
        string_trust_params_error,
        string_trust_params_error_zh,
        string_waiting,
        string_waiting_zh,
        style_TrustDialog;
    }

    /**
     * checkValid reads orderNo, amount, orderDesc and language. clickPay sends orderNo, amount,
     * orderDesc, E03 and E04 to the gateway.
     */
    public static class TrustPayParams {
        public String storeId, language, orderNo, amount, currency, transType, deposiFlag, queryFlag, orderDesc, E03, E04;

    }

    /**
     * Create the payment dialog.
     *
     * @param context  context the dialog is shown in.
     * @param provider resolves the resource ids used by the dialog.
     * @param lang     "1" for the Chinese layout and texts, otherwise English.
     */
    public TrustPay(Context context, ResIdProvider provider, String lang) {
        // The provider must be stored before the first getResId call just below.
        mResIdProvider = provider;
        mLang = lang;
        mDialog = new Dialog(context, getResId(TrustPayRes.style_TrustDialog));
        if (mLang.equals("1")) {
            mDialog.setContentView(getResId(TrustPayRes.layout_trust_dialog_zh));
        } else {
            mDialog.setContentView(getResId(TrustPayRes.layout_trust_dialog));
        }
        // These lookups search the dialog's content view, so setContentView must run first.
        mTextOrderNo = (TextView) mDialog.findViewById(getResId(TrustPayRes.id_textViewOrderNo));
        mTextTotalAmount = (TextView) mDialog.findViewById(getResId(TrustPayRes.id_textViewTotalAmount));
        mEditCredit1 = (EditText) mDialog.findViewById(getResId(TrustPayRes.id_editTextCredit1));
        mEditCredit2 = (EditText) mDialog.findViewById(getResId(TrustPayRes.id_editTextCredit2));
        mEditCredit3 = (EditText) mDialog.findViewById(getResId(TrustPayRes.id_editTextCredit3));
        mEditCredit4 = (EditText) mDialog.findViewById(getResId(TrustPayRes.id_editTextCredit4));
        mSpinnerMonth = (Spinner) mDialog.findViewById(getResId(TrustPayRes.id_spinnerMonth));
        mSpinnerYear = (Spinner) mDialog.findViewById(getResId(TrustPayRes.id_spinnerYear));
        mWebView = (WebView) mDialog.findViewById(getResId(TrustPayRes.id_webView3D));
        mMainPanel = (ViewGroup) mDialog.findViewById(getResId(TrustPayRes.id_panelMain));
        mWebPanel = (ViewGroup) mDialog.findViewById(getResId(TrustPayRes.id_panelWeb));
        // Shared by all three network steps. It is shown and dismissed repeatedly, with its
        // cancelable flag changed per step.
        mProgressDialog = new ProgressDialog(context);
        if (mLang.equals("1")) {
            mProgressDialog.setMessage(mDialog.getContext().getString(getResId(TrustPayRes.string_waiting_zh)));
        } else {
            mProgressDialog.setMessage(mDialog.getContext().getString(getResId(TrustPayRes.string_waiting)));
        }
        mProgressDialog.setIndeterminate(true);
        mMainHandler = new Handler(Looper.myLooper());
        View closeButton = mDialog.findViewById(getResId(TrustPayRes.id_buttonClose));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user closing the dialog reports "05" to the listener, the same code
                // checkValid uses for rejected params.
                dismiss("05");
            }
        });

        // Initialize the expiry date spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context, getResId(TrustPayRes.array_months),
                getResId(TrustPayRes.layout_date_spinner));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // clickPay concatenates the selected item's text directly, so the month array's item
        // strings go straight into the sent expiry value.
        mSpinnerMonth.setAdapter(adapter);
        // Builds 21 choices starting at the current year, keeping only the last two digits of
        // each. A current year ending in 30 gives "30" through "50".
        int thisYear = new GregorianCalendar().get(Calendar.YEAR);
        CharSequence[] years = new CharSequence[21];
        for (int i = 0; i < years.length; i++) {
            years[i] = Integer.toString((thisYear + i) % 100);
        }
        adapter = new ArrayAdapter<CharSequence>(context,
                getResId(TrustPayRes.layout_date_spinner), years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerYear.setAdapter(adapter);

        // Set click listener for "pay" button
        Button button = (Button) mDialog.findViewById(getResId(TrustPayRes.id_buttonPay));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickPay();
            }
        });

        // movement focus to the next one
        mEditCredit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is checked after every change, so pasting four characters also
                // advances focus.
                if (s.length() == 4)
                    mEditCredit2.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditCredit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4)
                    mEditCredit3.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The fourth field gets no watcher, so focus stays there once it is full.
        mEditCredit3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4)
                    mEditCredit4.requestFocus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Null until dismiss runs. After that it holds "05", "04", the server's retCode, or null after
     * the public dismiss().
     */
    public String getRetCode() {
        return mRetCode;
    }

    /**
     * Show trust pay dialog.
     *
     * @param thsrParams trust pay params.
     */
    public void show(TrustPayParams thsrParams) {
        // Same as the two-argument form with no listener, so no return code is reported.
        show(thsrParams, null);
    }

    /**
     * Show trust pay dialog.
     *
     * @param thsrParams     trust pay params.
     * @param returnListener a listener called with the return code when the dialog is dismissed.
     */
    public void show(TrustPayParams thsrParams, OnReturnListener returnListener) {
        // On failure checkValid has already shown an alert and called dismiss, so nothing below
        // runs.
        if (!checkValid(thsrParams)) {
            return;
        }
        mThsrParams = thsrParams;
        mOnReturnListener = returnListener;
        // A dialog shown again starts over at the card form, with the term page not yet reached.
        mTermStarted = false;
        // Resets the panels because an earlier pay3D may have hidden the form and shown the
        // WebView.
        mMainPanel.setVisibility(View.VISIBLE);
        mWebPanel.setVisibility(View.GONE);
        mTextOrderNo.setText(thsrParams.orderNo);
        mTextTotalAmount.setText(getTotalAmountText(thsrParams.amount));
        mDialog.show();
    }

    /**
     * Is dialog showing?
     *
     * @return true if dialog showing
     */
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Cancelable is true only during the WebView stage. The gateway POSTs use the non-cancelable
     * form.
     */
    private void showProgressDialog(boolean cancelable) {
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    private void showProgressDialog() {
        showProgressDialog(false);
    }

    /**
     * Checks run in order, and each later check runs only while valid is still true. The rules
     * are: orderNo at most 20 characters, amount at least 3 characters, orderDesc at most 40
     * characters, and language exactly "1" or "2". For example, an amount of "99" fails the second
     * check and the rest are skipped.
     */
    private boolean checkValid(TrustPayParams thsrParams) {
        boolean valid = true;

        if (thsrParams.orderNo.length() > 20) {
            valid = false;
        }
        if (valid && thsrParams.amount.length() < 3) {
            valid = false;
        }
        if (valid && thsrParams.orderDesc.length() > 40) {
            valid = false;
        }
        if (valid && !(thsrParams.language.equals("1") || thsrParams.language.equals("2"))) {
            valid = false;
        }
        // Rejected params close the dialog with "05" after queuing an alert in the chosen
        // language.
        if (!valid) {
            if (mLang.equals("1")) {
                new AlertDialog.Builder(mDialog.getContext())
                        .setMessage(getResId(TrustPayRes.string_trust_params_error_zh))
                        .setPositiveButton(android.R.string.ok, null).show();
            } else {
                new AlertDialog.Builder(mDialog.getContext())
                        .setMessage(getResId(TrustPayRes.string_trust_params_error))
                        .setPositiveButton(android.R.string.ok, null).show();
            }
            dismiss("05");
        }
        return valid;
    }

    /**
     * Drops the last two characters without rounding and groups the rest in thousands. For
     * example, "123456" becomes "1234" and then "TWD 1,234", and "100" becomes "TWD 1".
     * checkValid's minimum of 3 characters keeps at least one digit for parseDouble.
     */
    private String getTotalAmountText(String s) {
        int p = s.length() - 2;
        s = s.substring(0, p);
        DecimalFormat fmt = new DecimalFormat("##,###,###,###,##0");
        return "TWD " + fmt.format(Double.parseDouble(s));
    }

    /**
     * Close dialog.
     */
    public void dismiss() {
        // Passing null clears mRetCode and skips the listener.
        dismiss(null);
    }

    /**
     * Setting mTermStarted makes later WebView callbacks treat the flow as past the term page. The
     * listener runs before either dialog is dismissed.
     */
    private void dismiss(String retCode) {
        mRetCode = retCode;
        mTermStarted = true;
        if (mOnReturnListener != null && retCode != null) {
            mOnReturnListener.onReturn(this, retCode);
        }
        mProgressDialog.dismiss();
        mDialog.dismiss();
    }

    private int getResId(TrustPayRes res) {
        return mResIdProvider.getResId(res);
    }

    /**
     * Validates the card on the UI thread, then sends the order and card to the gateway's request
     * endpoint on a new thread. The reply decides whether to start pay3D or close the dialog.
     */
    private void clickPay() {
        final String credit1 = mEditCredit1.getText().toString();
        final String credit2 = mEditCredit2.getText().toString();
        final String credit3 = mEditCredit3.getText().toString();
        final String credit4 = mEditCredit4.getText().toString();
        // Each of the four fields must hold exactly 4 characters. A failure shows an alert and
        // leaves the form open for correction.
        if (credit1.length() != 4 ||
                credit2.length() != 4 ||
                credit3.length() != 4 ||
                credit4.length() != 4) {
            if (mLang.equals("1")) {
                new AlertDialog.Builder(mDialog.getContext())
                        .setMessage(getResId(TrustPayRes.string_credit_length_error_zh))
                        .setPositiveButton(android.R.string.ok, null).show();
            } else {
                new AlertDialog.Builder(mDialog.getContext())
                        .setMessage(getResId(TrustPayRes.string_credit_length_error))
                        .setPositiveButton(android.R.string.ok, null).show();
            }
            return;
        }
        // Only the first field's leading character is checked, and it must be 3, 4 or 5.
        if (!(credit1.startsWith("3") ||
                credit1.startsWith("4") ||
                credit1.startsWith("5"))) {

            if (mLang.equals("1")) {
                new AlertDialog.Builder(mDialog.getContext())
                        .setMessage(getResId(TrustPayRes.string_credit_prefix_error_zh))
                        .setPositiveButton(android.R.string.ok, null).show();
            } else {
                new AlertDialog.Builder(mDialog.getContext())
                        .setMessage(getResId(TrustPayRes.string_credit_prefix_error))
                        .setPositiveButton(android.R.string.ok, null).show();
            }
            return;
        }
        // Non-cancelable so the form cannot be used while this request is in flight.
        showProgressDialog();
        StringBuilder sb = new StringBuilder();
        // The year text comes first and then the month text, so a year item "30" and a month item
        // "07" give "3007".
        sb.append((String) mSpinnerYear.getSelectedItem());
        sb.append((String) mSpinnerMonth.getSelectedItem());
        final String yymm = sb.toString();
        new Thread(new Runnable() {

            @Override
            public void run() {
                //connect server
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // T03 comes from the trustpay.store system property, with a fixed default when
                    // it is unset.
                    nameValuePairs.add(new BasicNameValuePair("T03", System.getProperty("trustpay.store", "STORE_ID_PLACEHOLDER")));
                    nameValuePairs.add(new BasicNameValuePair("T02", mThsrParams.orderNo));
                    nameValuePairs.add(new BasicNameValuePair("T06", mThsrParams.amount));
                    nameValuePairs.add(new BasicNameValuePair("T04", mThsrParams.orderDesc));
                    nameValuePairs.add(new BasicNameValuePair("T05", "TWD"));
                    nameValuePairs.add(new BasicNameValuePair("T01", "1"));
                    nameValuePairs.add(new BasicNameValuePair("T09", "0"));
                    nameValuePairs.add(new BasicNameValuePair("T10", "0"));
                    // The four 4-character fields are joined into one 16-character value.
                    nameValuePairs.add(new BasicNameValuePair("T13", credit1 + credit2 + credit3 + credit4));
                    nameValuePairs.add(new BasicNameValuePair("T14", yymm));
                    nameValuePairs.add(new BasicNameValuePair("E03", mThsrParams.E03));
                    nameValuePairs.add(new BasicNameValuePair("E04", mThsrParams.E04));

                    HttpClient httpClient = getHttpClient();
                    HttpPost httpPost = new HttpPost(VerifyReq_URL);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Blocks this worker thread for up to TIMEOUT_SECONDS each for connecting and
                    // reading.
                    HttpResponse response = httpClient.execute(httpPost);
                    final String responseString = getResponseString(response.getEntity().getContent());
                    // The result is posted to the handler because it updates views and
                    // mPayResponse, which the UI-thread callbacks read.
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            mPayResponse = parseResponse(responseString);
                            String resultCode = mPayResponse.get("resultCode");
                            // Only "00" goes on to 3-D verification, and "01" closes with the
                            // server's retCode. Any other code, or none, leaves the card form open
                            // with the progress dialog hidden.
                            if ("00".equals(resultCode)) {
                                pay3D();
                            } else if ("01".equals(resultCode)) {
                                dismiss(mPayResponse.get("retCode"));
                            }
                        }
                    });

                } catch (IOException e) {
                    // Connection failures, timeouts and read errors all close the dialog with
                    // "04".
                    Log.v(TAG, "IOException " + e);
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dismiss("04");
                        }
                    });

                } catch (GeneralSecurityException e) {
                    // Raised by getHttpClient's key store and TLS setup, and handled the same way
                    // as network failures.
                    Log.v(TAG, "GeneralSecurityException " + e);
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dismiss("04");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Switches to the web panel and posts PaReq, TermUrl and MD to the ACS URL from the first
     * reply. It decodes the returned page, copies the client's cookies into the WebView's cookie
     * store, and loads the page with the ACS URL as its base so relative links resolve against it.
     */
    private void pay3D() {
        // INVISIBLE keeps the form's layout space, while show uses GONE for the web panel.
        mMainPanel.setVisibility(View.INVISIBLE);
        mWebPanel.setVisibility(View.VISIBLE);
        showProgressDialog(true);
        // createInstance must run before the getInstance calls made later on the worker thread.
        CookieSyncManager.createInstance(mDialog.getContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("PaReq", mPayResponse.get("PaReq")));
                    nameValuePairs.add(new BasicNameValuePair("TermUrl", mPayResponse.get("TermUrl")));
                    nameValuePairs.add(new BasicNameValuePair("MD", mPayResponse.get("MD")));

                    final String url = mPayResponse.get("ACSURL");

                    DefaultHttpClient httpClient = getHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);

                    // The raw bytes are kept so they can be decoded a second time once the page's
                    // charset is known.
                    byte[] data = getResponseData(response.getEntity().getContent());
                    String charsetName = "utf-8";
                    // This first decode uses the platform default charset and serves only to find
                    // a charset meta tag. Only the first matching tag is used.
                    Document doc = Jsoup.parse(new String(data));
                    Element meta = doc.select("meta[http-equiv=content-type], meta[charset]").first();
                    if (meta != null) {
                        if (meta.hasAttr("http-equiv")) {
                            // For a content value of "text/html; charset=ISO-8859-1" this yields
                            // "ISO-8859-1". Without a charset the utf-8 default stays.
                            String contentCharset = getCharsetFromContentType(meta.attr("content"));
                            if (contentCharset != null) {
                                charsetName = contentCharset;
                            }
                        } else {
                            charsetName = meta.attr("charset");
                        }
                    }
                    // An unknown charset name throws UnsupportedEncodingException, an IOException,
                    // which ends in dismiss("04").
                    final String responseString = new String(data, charsetName);
                    CookieSyncManager.getInstance().startSync();
                    CookieManager cm = CookieManager.getInstance();
                    // Clears session and expired cookies before copying the ACS response's cookies
                    // in.
                    cm.removeSessionCookie();
                    cm.removeExpiredCookie();
                    List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                    for (Cookie c : cookies) {
                        // Only name and value are carried over, keyed by the cookie's domain. Path
                        // and expiry are not copied.
                        String s = c.getName() + "=" + c.getValue();
                        cm.setCookie(c.getDomain(), s);
                    }
                    cm.setAcceptCookie(true);
                    CookieSyncManager.getInstance().stopSync();

                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mWebView.getSettings().setSavePassword(false);
                            mWebView.getSettings().setJavaScriptEnabled(true);
                            // Exposes HtmlOutJavaScriptInterface as window.HTMLOUT, which is the
                            // object the script injected by onPageStarted calls.
                            mWebView.addJavascriptInterface(new HtmlOutJavaScriptInterface(), "HTMLOUT");
                            mWebView.setWebViewClient(new WebViewClient2());
                            mWebView.setWebChromeClient(mWebChromeClient);
                            // The page is already decoded into a Java string, and the ACS URL
                            // serves as both base URL and history URL.
                            mWebView.loadDataWithBaseURL(url, responseString, "text/html", "utf-8", url);
                        }

                    });

                } catch (IOException e) {
                    Log.v(TAG, "IOException " + e);
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dismiss("04");
                        }
                    });

                } catch (GeneralSecurityException e) {
                    Log.v(TAG, "GeneralSecurityException " + e);
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dismiss("04");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Matches "charset=" in any case and takes the characters up to the next whitespace or
     * semicolon. For example, "text/html; charset=UTF-8" gives "UTF-8". A null input or no match
     * gives null.
     */
    private static String getCharsetFromContentType(String contentType) {
        String charset = null;
        if (contentType != null) {
            Pattern p = Pattern.compile("(?i)\\bcharset=([^\\s;]*)");
            Matcher m = p.matcher(contentType);
            if (m.find()) {
                charset = m.group(1).trim();
            }
        }
        return charset;
    }

    /**
     * Hides the progress dialog when a page reaches 100% only before the term page. After that it
     * stays up until dismiss.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100 && !mTermStarted) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Watches the ACS pages for navigation to TermUrl and, when it appears, switches from showing
     * pages to scraping them.
     */
    class WebViewClient2 extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start, including each redirect, shows a cancelable progress dialog until
            // the page finishes.
            showProgressDialog(true);
            String termUrl = mPayResponse.get("TermUrl");
            // Matching is a case-insensitive substring test, so a page URL containing TermUrl with
            // a query appended still matches. The check runs only once per show because
            // mTermStarted is set inside.
            if (!mTermStarted && termUrl != null && url.toLowerCase().contains(termUrl.toLowerCase())) {
                mTermStarted = true;
                // Becomes non-cancelable so the final verification cannot be interrupted from the
                // progress dialog.
                showProgressDialog();
                // Runs script in the page that hands the body's inner HTML to processHTML. Jsoup
                // parses the wrapping head tag leniently.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.body.innerHTML+'</head>');");
            }
            if (!mTermStarted) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.v(TAG, "onReceivedError " + description);
            // Any reported load error closes the whole dialog with "04".
            dismiss("04");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!mTermStarted) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.v(TAG, "onReceivedSslError ");
            // The dialog closes with "04" on any certificate error.
            dismiss("04");
        }

    }

    // Receives the term page HTML and extracts PaRes and MD from it
    class HtmlOutJavaScriptInterface {

        /**
         * WebView calls bridge methods on its own thread, not the UI thread, so onLoadTermUrl
         * posts its view work to the handler.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(String html) {
            // Ignores calls made before the term page has been reached.
            if (!mTermStarted) {
                return;
            }
            Document doc = Jsoup.parse(html);
            String paRes = null, md = null;
            // Walks the elements in document order and keeps the value of the first element named
            // PaRes and of the first named MD, stopping once both are found.
            for (Element e : doc.getAllElements()) {
                if (paRes == null) {
                    if ("PaRes".equals(e.attr("name"))) {
                        paRes = e.attr("value");
                    }
                }
                if (md == null) {
                    if ("MD".equals(e.attr("name"))) {
                        md = e.attr("value");
                    }
                }
                if (paRes != null && md != null) {
                    break;
                }
            }
            // If either value is missing nothing is posted and the dialog stays open.
            if (paRes != null && md != null) {
                onLoadTermUrl(paRes, md);
            }
        }
    }

    /**
     * Stops the WebView on the UI thread, posts PaRes and MD to the gateway's PaRes endpoint on a
     * new thread, and closes the dialog with the retCode from the reply.
     */
    private void onLoadTermUrl(final String paRes, final String md) {
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebView.stopLoading();
            }
        });
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("PaRes", paRes));
                    nameValuePairs.add(new BasicNameValuePair("MD", md));

                    HttpClient httpClient = getHttpClient();
                    HttpPost httpPost = new HttpPost(VerifyPaRes_URL);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    final String responseString = getResponseString(response.getEntity().getContent());
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Map<String, String> response = parseResponse(responseString);
                            // A reply without retCode passes null, so the listener is not called
                            // and getRetCode returns null.
                            dismiss(response.get("retCode"));
                        }
                    });

                } catch (IOException e) {
                    Log.v(TAG, "IOException " + e);
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dismiss("04");
                        }
                    });

                } catch (GeneralSecurityException e) {
                    Log.v(TAG, "GeneralSecurityException " + e);
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            dismiss("04");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Decodes with the platform default charset.
     */
    private String getResponseString(InputStream inputStream) throws IOException {
        return new String(getResponseData(inputStream));
    }

    /**
     * Reads 1024-byte chunks until read returns -1, so the whole body is held in memory.
     */
    private byte[] getResponseData(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int len = inputStream.read(buffer);
            if (len < 0) {
                break;
            }
            bytes.write(buffer, 0, len);
        }
        bytes.flush();
        return bytes.toByteArray();
    }

    /**
     * Splits on "&" and then on "=". Only pieces with exactly one key and one value are kept,
     * values are URL-decoded as UTF-8, and a repeated key keeps its last value. For example,
     * "a=1&b=x=y&c=" gives only {a=1}, because "b=x=y" splits into three parts and "c=" into one.
     * An empty response gives an empty map.
     */
    private Map<String, String> parseResponse(String response) {
        try {
            String[] strings = response.trim().split("&");
            Map<String, String> map = new HashMap<String, String>(strings.length);
            for (String s : strings) {
                String[] tmp = s.split("=");
                if (tmp.length != 2) {
                    continue;
                }
                String key = tmp[0];
                String value = URLDecoder.decode(tmp[1], "utf-8");
                map.put(key, value);
            }
            return map;

        } catch (UnsupportedEncodingException e) {
            dismiss("05");
            return null;
        }
    }

    /**
     * An Apache SSLSocketFactory whose sockets come from a TLS SSLContext initialised with the
     * platform's default key and trust managers. The truststore argument only satisfies the
     * superclass constructor.
     */
    static class MySSLSocketFactory extends SSLSocketFactory {

        private final SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // Use the platform's default trust managers
            sslContext.init(null, null, new SecureRandom());
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            // Layers TLS over an already connected plain socket.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            try {
                // On a hostname mismatch the TLS socket is closed before the exception is
                // rethrown, so the caller never receives an unverified socket.
                getHostnameVerifier().verify(host, sslSocket);
            } catch (IOException e) {
                try {
                    sslSocket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same TLS context, for the connection manager
            // to connect.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public boolean isSecure(Socket sock) throws IllegalArgumentException {

            return true;
        }
    }

    /**
     * Builds a new client on every call, so the three requests share no connections or cookies.
     * pay3D copies cookies only from its own client.
     */
    private DefaultHttpClient getHttpClient() throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty key store, which must be initialised before it is
        // handed to the socket factory.
        trustStore.load(null, null);

        SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
        // The browser-compatible verifier lets a wildcard certificate name match subdomains at any
        // depth.
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_SECONDS * 1000);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SECONDS * 1000);

        SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();
        // Replaces the client's https scheme on port 443 with this factory and leaves other
        // schemes as registered.
        registry.register(new Scheme("https", sf, 443));
        return client;
    }

}

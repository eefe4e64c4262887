/*
 * Turns a payment method into a token by sending its fields as GET query parameters to a token
 * bridge and keeping the unique id that the bridge returns. load builds the parameter map from the
 * PMFactory subtype (PaymentResult, CreditCardMethod or DirectDebitMethod), adds the optional 3-D
 * amount and currency, picks a URL by environment and method, and calls RequestHelper.callBridge.
 * A result other than ACK, or a missing id, becomes a PMError whose code mapErrorCode derives from
 * the processing return code. ServiceTask.run then calls createCallback, which reads error and
 * paymentId to choose the error, internal-error or success delivery, so load has to run first.
 */
package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.factory.PMFactory;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PaymentCallback;
import com.belvivio.android.net.HttpMethod;
import com.belvivio.android.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

abstract class AbstractPaymentTask extends ServiceTask {
    /**
     * Checked for null and then by subtype in load; any type other than PaymentResult,
     * CreditCardMethod or DirectDebitMethod makes load throw WRONG_PARAMS.
     */
    private PMFactory paymentMethod;
    private PMPaymentParams paymentParams;
    /**
     * Unique id from the bridge, null until load assigns it; a null or empty value makes
     * createCallback choose the internal-error delivery, and PaymentSuccessDelivery reads the
     * field directly.
     */
    String paymentId;

    public AbstractPaymentTask(final Context context, final PMFactory paymentMethod, final PMPaymentParams paymentParams) {
        super(context);
        this.paymentMethod = paymentMethod;
        this.paymentParams = paymentParams;
    }

    // Maps the processing return code of the bridge response to an error code.
    private static ErrorCode mapErrorCode(BridgeMain transaction) {
        ErrorCode codeBuffer;
        try {
            // A null anywhere along transaction, processing, return value and code ends in the
            // catch and yields UNKNOWN. For example, code 100.100.600 gives CC_INVALID_CVC,
            // 100.100.201 gives CC_INVALID_EXP_MONTH, and any code not listed falls through to
            // UNKNOWN.
            String resultCode = transaction.getTransaction().getProcessing().getReturnValue().getCode();
            if (resultCode.equals("100.100.600") || resultCode.equals("100.100.601")) {
                codeBuffer = ErrorCode.CC_INVALID_CVC;
            } else if (resultCode.equals("100.100.303") || resultCode.equals("100.100.304")) {
                codeBuffer = ErrorCode.CC_INVALID_EXPIRY;
            } else if (resultCode.equals("100.100.303") || resultCode.equals("100.100.304")) {
                codeBuffer = ErrorCode.CC_INVALID_EXPIRY;
            } else if (resultCode.equals("100.100.301") || resultCode.equals("100.100.300")) {
                codeBuffer = ErrorCode.CC_INVALID_EXP_YEAR;
            } else if (resultCode.equals("100.100.201") || resultCode.equals("100.100.200")) {
                codeBuffer = ErrorCode.CC_INVALID_EXP_MONTH;
            } else if (resultCode.equals("100.100.100") || resultCode.equals("100.100.101")) {
                codeBuffer = ErrorCode.INVALID_NUMBER;
            } else if (resultCode.equals("100.100.400") || resultCode.equals("100.100.401") || resultCode.equals("100.100.402")) {
                codeBuffer = ErrorCode.INVALID_HOLDER;
            } else {
                codeBuffer = ErrorCode.UNKNOWN;
            }
        } catch (NullPointerException npe) {
            codeBuffer = ErrorCode.UNKNOWN;
        }
        return codeBuffer;
    }

    @Override
    protected final Runnable createCallback(final Object baseCallback) {
        PaymentCallback customizedCallback = (PaymentCallback) baseCallback;
        // The order of checks matters: a recorded error wins even when paymentId was set, and an
        // empty paymentId leads to the internal error only when there is no error. The cast throws
        // ClassCastException for a listener that is not a PaymentCallback, and ServiceTask.run
        // handles that case.
        return error != null ? new PaymentErrorDelivery(this, customizedCallback) : TextUtils.isEmpty(paymentId) ? new PaymentInternalErrorDelivery(
                customizedCallback) : new PaymentSuccessDelivery(this, customizedCallback);
    }

    abstract Environment getConnectionMode();
    abstract String getChannelId();

    @Override
    protected final void load() throws PMError {
        // Local enum, separate from the field of the same name reached through this; it only
        // selects the LIVE URL further down.
        PaymentMethod paymentMethod;
        if (this.paymentMethod == null) {
            throw new PMError(ErrorType.WRONG_PARAMS, new StringBuilder("Invalid ").append("PaymentMethod").toString());
        }
        String str = getChannelId();
        Environment environment = getConnectionMode();
        Map<String, String> param = new HashMap();
        param.put("channel.id", str);
        String str2 = "transaction.mode";
        // LIVE is the only environment sent as LIVE, and every other value becomes CONNECTOR_TEST;
        // a null environment throws NullPointerException from the switch on the enum.
        switch (environment) {
            case LIVE:
                str = "LIVE";
                break;
            default:
                str = "CONNECTOR_TEST";
                break;
        }
        // str is reused here: it held the channel id before this point, now holds the mode, and
        // later holds the URL and then the processing result.
        param.put(str2, str);
        // Same name that is passed to callBridge below.
        param.put("jsonPFunction", "mobileSDK");
        // The instanceof chain sets both the account keys that are sent and the PaymentMethod that
        // selects the LIVE URL.
        if (this.paymentMethod instanceof PaymentResult) {
            PaymentResult result = (PaymentResult) this.paymentMethod;
            Map<String, String> params = new HashMap();
            params.put("account.holder", result.first);
            params.put("account.number", result.second);
            params.put("account.bank", result.third);
            params.put("account.country", result.fourth);
            param.putAll(params);
            paymentMethod = PaymentMethod.ELV;
        } else if (this.paymentMethod instanceof CreditCardMethod) {
            CreditCardMethod operand = (CreditCardMethod) this.paymentMethod;
            Map<String, String> params = new HashMap();
            params.put("account.number", operand.number);
            params.put("account.expiry.month", operand.expiryMonth);
            params.put("account.expiry.year", operand.expiryYear);
            params.put("account.verification", operand.verification);
            // Holder is optional for cards: a null or empty holder leaves the key out, while the
            // other four card fields are always put, null or not.
            if (!TextUtils.isEmpty(operand.holder)) {
                params.put("account.holder", operand.holder);
            }
            param.putAll(params);
            paymentMethod = PaymentMethod.CreditCard;
        } else if (this.paymentMethod instanceof DirectDebitMethod) {
            DirectDebitMethod operand = (DirectDebitMethod) this.paymentMethod;
            Map<String, String> params = new HashMap();
            params.put("account.holder", operand.holder);
            params.put("account.iban", operand.iban);
            params.put("account.bic", operand.bic);
            // The country is sent as DE for every direct debit, whatever the account.
            params.put("account.country", "DE");
            param.putAll(params);
            paymentMethod = PaymentMethod.DirectDebit;
        } else {
            throw new PMError(ErrorType.WRONG_PARAMS, "Invalid PaymentMethod");
        }
        // A null params object sends no 3-D fields, but a non-null object that is not a
        // PaymentParams is rejected.
        if (this.paymentParams != null) {
            if (this.paymentParams instanceof PaymentParams) {
                PMPaymentParams params = this.paymentParams;
                Map<String, String> map3 = new HashMap();
                // The amount is sent as String.valueOf of getAmount, with no formatting of its
                // own.
                map3.put("presentation.amount3D", String.valueOf(params.getAmount()));
                map3.put("presentation.currency3D", params.getCurrency());
                param.putAll(map3);
            } else {
                throw new PMError(ErrorType.WRONG_PARAMS, "Invalid PaymentParams");
            }
        }
        RequestHelper helper = new RequestHelper();
        // getConnectionMode is called a second time here, so a subclass has to return the same
        // value on both calls for the mode parameter and the URL to agree.
        if (getConnectionMode() == Environment.LIVE) {
            switch (paymentMethod) {
                case CreditCard:
                    str = "https://token-v2.payment-api.example/";
                    break;
                case DirectDebit:
                    str = "https://token.payment-api.example";
                    break;
                case ELV:
                    str = "https://token-v2.payment-api.example/";
                    break;
                default:
                    str = "https://token-v2.payment-api.example/";
                    break;
            }
        } else {
            str = ServiceConstants.testTokenUrl;
        }
        BridgeMain bridgeMainBuffer = RequestHelper.callBridge(str, param, HttpMethod.GET, "mobileSDK");
        try {
            // A response without a transaction or processing block fails here with a PMError, and
            // mapErrorCode then also gives UNKNOWN for it.
            str = bridgeMainBuffer.getTransaction().getProcessing().getResult();
        } catch (NullPointerException npe) {
            throw new PMError(mapErrorCode(bridgeMainBuffer), bridgeMainBuffer.toString());
        }
        // Only the exact string ACK counts as success, because compareTo returns 0 only for equal
        // strings.
        if (str.compareTo("ACK") != 0) {
            throw new PMError(mapErrorCode(bridgeMainBuffer), bridgeMainBuffer.toString());
        }
        try {
            // paymentId is assigned before the emptiness check, so after an empty id the field
            // keeps that empty value while the PMError goes to ServiceTask.run.
            this.paymentId = bridgeMainBuffer.getTransaction().getIdentification().getUniqueId();
            if (TextUtils.isEmpty(this.paymentId)) {
                throw new PMError(mapErrorCode(bridgeMainBuffer), bridgeMainBuffer.toString());
            }
        } catch (NullPointerException npe) {
            throw new PMError(mapErrorCode(bridgeMainBuffer), bridgeMainBuffer.toString());
        }
    }
}

/*
 * Asks for a card security code and returns it to the calling activity, encrypted with an RSA
 * public key fetched for the job. onCreate registers with the card pay manager and requests
 * processor data. Event 18 stores the key's exponent and modulus, and event 19 marks the result as
 * cancelled. On confirm, the code is encrypted with AES, and the Base64 AES key is encrypted with
 * RSA; both go into the result intent. The listener is removed in onDestroy.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyridor.app.account.CardPayListener;
import com.cyridor.app.account.CardPayManager;
import com.cyridor.app.account.PaymentMethodManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway.RsaAesCipher;
import com.cyridor.bluegrass.app.R;

import org.json.JSONObject;

public class PaymentSecurityCodeActivity extends Activity implements CardPayListener {
    private Button confirmButton;
    EditText securityCodeField;
    private CyriDorAppBase app;
    private CardPayManager cardPayManager;
    String publicExponent;
    String publicModulus;
    private PaymentMethodManager paymentManager;
    public View.OnClickListener confirmClickListener = 
    (new View.OnClickListener() { 
    	@Override public final void onClick(View view) {
	    	Intent data = new Intent();
	    	// Both key parts must have arrived. Otherwise the result is still RESULT_OK, but the
	    	// intent carries neither "csc" nor "secret".
	    	if (publicExponent != null && publicModulus != null) {	    		
	    		RsaAesCipher cipher = new RsaAesCipher(publicModulus, publicExponent);
	    		data.putExtra("csc", cipher.encryptWithAes(securityCodeField.getText().toString()));
	    		data.putExtra("secret", cipher.encryptWithRsa(cipher.getBase64Key()));
	    	}
	        setResult(RESULT_OK, data);
	        PaymentSecurityCodeActivity.this.finish();
    }});

    @Override 
    public final void onEvent(int type, Object data) {
    	switch (type) {
		case 18:
			try {
			// If a key is missing or the payload is not a JSONObject, the exception is ignored.
			// Confirm then sends no encrypted extras unless both fields ended up set.
			JSONObject processorData = (JSONObject) data;
			publicExponent = processorData.getString("public_rsa_exponent");
			publicModulus = processorData.getString("public_rsa_modulus");
    	    } catch (Exception e) {	    	
    	    }
			break;
		case 19:
			// This only sets the result and leaves the activity open; a later confirm replaces it
			// with RESULT_OK.
			setResult(RESULT_CANCELED, new Intent());
    	    Log.d("PaymentSecurityCodeActivity", "Failed to get RSA public key");
			break;
    	}
    }
	@Override protected void onCreate(Bundle savedInstanceClass) {
		super.onCreate(savedInstanceClass);
		this.app = (CyriDorAppBase) this.getApplicationContext();
		cardPayManager = app.getCardPayManager();
		cardPayManager.addListener(this);
		// Without the extra, the job id defaults to 0 and is still passed to fetchProcessorData.
		long jobid = getIntent().getLongExtra("job_id", 0);
		cardPayManager.fetchProcessorData(jobid);
		paymentManager = app.getPaymentMethodManager();
	    setContentView(R.layout.activity_payment_security_code);
	    securityCodeField = (EditText) findViewById(R.id.activity_payment_security_code_edit_text);
	    confirmButton = (Button) findViewById(R.id.activity_payment_security_code_confirm);
	    confirmButton.setOnClickListener(confirmClickListener);
	}
	@Override public void onDestroy() {
		cardPayManager.removeListener(this);
		super.onDestroy();
    }
	@Override protected void onPause() {
		super.onPause();
	}
	@Override protected void onResume() {
		super.onResume();
	}
	@Override public void onStart() {
		super.onStart();
	}
	@Override public void onStop() {
		super.onStop();
	}
}

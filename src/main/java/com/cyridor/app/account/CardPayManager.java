/*
 * Keeps the app's card payment data and drives the payment server calls. Public methods build
 * small JSON bodies and send them through PaymentApi with this manager as the result callback.
 * onResult and onError then parse each reply by path into the card list, a per-job JobPayment map
 * and three history lists split by status, and announce changes to registered CardPayListeners as
 * numeric event codes. A caller's CardPayCallback or PublicKeyCallback is passed as the request's
 * context object and is completed after the listeners have been told. Card gateways are built from
 * a processor id, initialized, and cached by their key.
 */
package com.cyridor.app.account;

import android.util.Log;
import android.widget.Toast;

import com.cyridor.api.PaymentApi;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.json.JsonHelper;
import com.cyridor.app.payment.gateway2.GatewayInitListener;
import com.cyridor.app.payment.gateway2.PaymentGateway;
import com.cyridor.app.payment.gateway2.PaymentResultListener;
import com.cyridor.app.payment.gateway.conekta.ConektaGateway;
import com.cyridor.app.payment.gateway.rsa.RsaPaymentGateway;
import com.cyridor.app.payment.belvivio.BelvivioErrorMap;
import com.cyridor.app.payment.belvivio.BelvivioGateway;
import com.cyridor.app.payment.payu.PayuGateway;
import com.cyridor.app.payment.payu2.PayuLatamGateway;
import com.cyridor.app.payment.stripe.StripeGateway;
import com.cyridor.common.cardpay.CardPayReceipt;
import com.cyridor.common.cardpay.CardPayRequest;
import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.common.cardpay.JobCardPayMeta;
import com.cyridor.devicetracker.api.request.PaymentRequest;
import com.cyridor.network.ResultCallback;
import com.cyridor.payment.datatypes.CardList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardPayManager implements ResultCallback {
	private CyriDorAppBase	app;
	/**
	 * Every request below passes this manager as its result callback.
	 */
	PaymentApi	apiClient;

	/**
	 * One JobPayment per job id, made on first use by getOrCreateJobState; entries are never
	 * removed, and clearAll leaves this map alone.
	 */
	HashMap<Long, JobPayment>	jobStates	= new HashMap<Long, JobPayment>();
	private ArrayList<ClientCard>		cards		= new ArrayList<ClientCard>();
	/**
	 * The three meta lists are rebuilt together from each payment history reply, sorted by each
	 * entry's status.
	 */
	private ArrayList<JobCardPayMeta>	pendingMetas= new ArrayList<JobCardPayMeta>();
	private ArrayList<JobCardPayMeta> activeMetas	= new ArrayList<JobCardPayMeta>();
	private ArrayList<JobCardPayMeta> closedMetas	= new ArrayList<JobCardPayMeta>();
	ArrayList<CardPayListener>	listeners	= new ArrayList<CardPayListener>();
	/**
	 * Looked up in onError with the masked response code to pick a toast message.
	 */
	BelvivioErrorMap	errorMessages	= new BelvivioErrorMap();
	
	/**
	 * Keyed by provider key, not processor id. A gateway is stored only after its initialize
	 * reports ready, so a failed one is built again on the next call.
	 */
	HashMap<String, PaymentGateway> paymentProviders = new HashMap<String, PaymentGateway>();
	
	public CardPayManager(CyriDorAppBase app) {
		this.app=app;
		apiClient = new PaymentApi(app.getNetworkErrorHandler());
	}
	/**
	 * Drops cards and history lists but keeps job states and cached gateways, so getState,
	 * getRequest and getReceipt still answer for jobs seen before.
	 */
	public final void clearAll() {
		this.cards.clear();
		this.pendingMetas.clear();
		this.activeMetas.clear();
		this.closedMetas.clear();
	}
	/**
	 * Iterates the live list, so a listener that adds or removes listeners inside onEvent can make
	 * the ArrayList iterator throw ConcurrentModificationException.
	 */
	private final void notifyListeners(final int which, final Object obj) {
		for(final CardPayListener l: listeners) {
			l.onEvent(which, obj);
		}
	}
	/**
	 * Job id 0 is ignored. Otherwise a job entry is created if needed, and the request is fetched
	 * when none is held or ts is newer than the held timestamp. For example, with a held timestamp
	 * of 100, ts 100 fetches nothing and ts 101 fetches.
	 */
	public final void requestPaymentRequestIfStale(final long jobId, final long ts) {
		if(jobId==0) {
			return;
		}
		final JobPayment jps		= this.getOrCreateJobState(jobId);
		if( (jps.request == null) || (ts > jps.request.timestamp)) {
			this.fetchPaymentRequest(jobId);
		}
	}
	/**
	 * Same rule for the state. A state built from a receipt has timestamp 0, so any positive ts
	 * triggers a fetch.
	 */
	public final void requestPaymentStateIfStale(final long jobId, final long ts) {
		if(jobId==0) {
			return;
		}
		final JobPayment jps		= this.getOrCreateJobState(jobId);
		if( (jps.state == null) || (jps.state.timestamp < ts)) {
			this.fetchPaymentState(jobId);
		}
	}
	/**
	 * Answers through initListener: synchronously when the key is already cached, otherwise once
	 * the new gateway finishes initializing.
	 */
	public final void requestPaymentProvider(final int providerId, final String providerKey, final GatewayInitListener initListener) {
		PaymentGateway provider = this.paymentProviders.get(providerKey);
		if(provider!=null) {
			initListener.onReady(provider);
		} else {
			// the processor id selects the gateway implementation
			switch (providerId) {
			case 1: {
				provider = new BelvivioGateway(this.app);
				break;
			} case 2: {
				provider = new RsaPaymentGateway(this.app);
				break;
			} case 3: {
				provider = new StripeGateway(this.app);
				break;
			} case 5: {
				provider = new PayuLatamGateway(this.app);
				break;
			} case 6: {
				provider = new PayuGateway(this.app);
				break;
			} case 7: {
				provider = new ConektaGateway(this.app);
				break;
			} default: {
				provider = null;
				break;
			} }
			if(provider==null) {
				initListener.onFailure();
			} else {
				// The wrapper caches the gateway under providerKey before passing it on, so later
				// calls with that key skip creation.
				provider.initialize(providerKey, new GatewayInitListener() {
					@Override
					public void onReady(PaymentGateway provider) {
						paymentProviders.put(providerKey, provider);
						initListener.onReady(provider);
					}
					@Override
					public void onFailure() {
						initListener.onFailure();
					}
				});
			}
		}
	}
	/**
	 * Sends the processor index as pidx, with the callback as context, so the reply handlers call
	 * its onPublicKey or onError. If building or sending throws, the exception is only printed and
	 * the callback hears nothing.
	 */
	public final void fetchPaymentPublicKey(final int index, final PublicKeyCallback publicKeyCallback) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("pidx", index);
			this.apiClient.getPublicKey(obj, this, publicKeyCallback);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Two-step card registration: the gateway first handles the raw card data, and only on its
	 * success is the gateway's JSON result sent to the server.
	 */
	public final void payWithProvider(final PaymentGateway provider, final int index, final String cardName, final String ccNumber, final String month, final String year, final ArrayList<IdCard> idCards, final CardPayCallback callback) {
		provider.submitCard(this.app.getSession().getProfile(), index, cardName, ccNumber, month, year, idCards, new PaymentResultListener() {
			@Override
			public void onFailure() {
				callback.onFailure();
			}
			@Override
			public void onSuccess(JSONObject object) {
				// The caller's callback is the context. On success onResult adds the returned
				// card, fires event 1 and then calls onComplete; on a server error, event 2 fires
				// and then onFailure.
				apiClient.registerCard(object, CardPayManager.this, callback);
			}
		});
	}
	@Override
	public final int onError(final String path, final Object obj, final int responseCode) {
		switch (PaymentRequest.fromPath(path)) {
			case POST_UNREGISTER_CARD: {
				this.notifyListeners(4, obj);
				break;
			} case POST_REGISTER_CARD: {
				this.notifyListeners(2, obj);
				break;
			} case GET_PAYMENT_REQUEST: {
				this.notifyListeners(6, obj);
				break;
			} case GET_PAYMENT_RECEIPT: {
				this.notifyListeners(17, obj);
				break;
			} case GET_PAYMENT_HISTORY: {
				this.notifyListeners(15, obj);
				break;
			} case GET_PUBLIC_KEY: {
				if(obj instanceof PublicKeyCallback) {
					((PublicKeyCallback)obj).onError();
				}
				break;
			} case POST_ACCEPT_PAYMENT: {
				this.notifyListeners(8, obj);
				break;
			} case POST_DENY_PAYMENT: {
				this.notifyListeners(10, obj);
				break;
			} case GET_PROCESSOR_DATA: {
				this.notifyListeners(19, obj);
				break;
			} default: {
				break;
			} }
		if(obj instanceof CardPayCallback) {
			((CardPayCallback)obj).onFailure();
		}
		// Keeps only bits 20 to 27 of the code: 0x01230042 gives key 0x01200000, while a plain 404
		// gives 0.
		int key = 0xff00000&responseCode;
		if (this.errorMessages.hasMessage(key)) {
			Toast.makeText(app, this.errorMessages.getMessageResource(key), Toast.LENGTH_LONG).show();
		}
		return responseCode;
	}
	@Override
	public final void onResult(final String path, final Object obj, final JSONObject response) {
		switch (PaymentRequest.fromPath(path)) {
			case POST_UNREGISTER_CARD: {
				try {
					// A reply without card_id throws here; the catch swallows it, and listeners
					// still get event 3 with the raw response.
					final long cardId = response.getLong("card_id");
					ClientCard target=null;
					for(final ClientCard card: cards) {
						if(card.id==cardId) {
							target=card;
							break;
						}
					}
					// Only the first card with that id is removed; an unknown id leaves the list
					// as it was.
					if(target!=null) {
						this.cards.remove(target);
					}
				} catch(final JSONException e) {
				}
				this.notifyListeners(3, response);
				break;
			} case POST_ACCEPT_PAYMENT: {
				try {
					final CardPayState cps = JsonHelper.fromJson(response.getJSONObject("cps"), CardPayState.class);
					// storeState fires event 12 first, then event 7 carries the job id. If parsing
					// fails neither fires, but the callback context is still completed after the
					// switch.
					this.storeState(cps);
					this.notifyListeners(7, new Long(cps.job_id));
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			} case POST_DENY_PAYMENT: {
				try {
					final CardPayState cps = JsonHelper.fromJson(response.getJSONObject("cps"), CardPayState.class);
					this.storeState(cps);
					// Deny requests carry a timestamp as context, so listeners get 12 then 9 and
					// no callback is completed.
					this.notifyListeners(9, new Long(cps.job_id));
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			} case POST_REGISTER_CARD: {
				try {
					final ClientCard card = JsonHelper.fromJson(response.getJSONObject("card"), ClientCard.class);
					// Appended without a duplicate check; event 1 carries the request context
					// rather than the card.
					this.cards.add(card);
					this.notifyListeners(1, obj);
				} catch(final JSONException e) {
					e.printStackTrace();
					
				}
				break;
			} case GET_REGISTERED_CARD: {
				// Cleared first so the list mirrors the reply. Parsed cards are copied only after
				// the loop, so one bad entry leaves the list empty.
				this.cards.clear();
				try {
					final JSONArray cardStrings = response.getJSONArray("cards");
					final CardList cardList = new CardList();
					for(int i=0;i<cardStrings.length();i++) {
						// Each array element is read as a string and parsed from that text.
						final ClientCard card = JsonHelper.fromJson(cardStrings.getString(i), ClientCard.class);
						cardList.cards.add(card);
					}
					for(final ClientCard card: cardList.cards) {
						this.cards.add(card);
					}
				} catch(final JSONException e) {
					e.printStackTrace();
				}
				// Event 11 fires even when parsing failed.
				this.notifyListeners(11, obj);
				break;
			} case GET_PAYMENT_REQUEST: {
				try {
					// A missing processor reads as 0, the same value getProcessor gives for an
					// unknown job.
					final int processor = response.optInt("processor");
					final CardPayRequest cpr = JsonHelper.fromJson(response.getJSONObject("request"), CardPayRequest.class);
					// The entry is keyed by the job id inside the reply, not by the id that was
					// requested.
					final JobPayment jps = this.getOrCreateJobState(cpr.job_id);
					jps.request=cpr;
					jps.processor=processor;

					final JSONObject cpsJson = response.optJSONObject("cps");
					if(cpsJson!=null) {
						final CardPayState cps = JsonHelper.fromJson(cpsJson, CardPayState.class);
						this.storeState(cps);
					}
					// When a state came along, listeners see event 12 before event 5.
					this.notifyListeners(5, obj);
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			} case GET_PAYMENT_RECEIPT: {
				try {
					final CardPayReceipt cpr = JsonHelper.fromJson(response.getJSONObject("receipt"), CardPayReceipt.class);
					final JobPayment jps = this.getOrCreateJobState(cpr.job_id);
					jps.receipt=cpr;

					final JSONObject cpsJson = response.optJSONObject("cps");
					if(cpsJson!=null) {
						final CardPayState cps = JsonHelper.fromJson(cpsJson, CardPayState.class);
						this.storeState(cps);
					} else {
						if(jps.receipt!=null) {
							// no state sent along with the receipt: derive one from it
							final CardPayState cps = new CardPayState();
							cps.client_id = jps.receipt.client_id;
							cps.job_id = jps.receipt.job_id;
							// Timestamp 0 keeps this state older than any real one, so
							// requestPaymentStateIfStale with a positive ts refetches it.
							cps.timestamp = 0;
							cps.driver_id = jps.receipt.driver_id;
							cps.status = CardPayState.STATUS_AUTHORIZED;
							this.storeState(cps);
						}
					}
					// Two events fire for the same receipt, 13 then 16, after any event 12 from
					// storeState.
					this.notifyListeners(13, obj);
					this.notifyListeners(16, obj);
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			} case GET_PAYMENT_STATE: {
				try {
					final CardPayState cps = JsonHelper.fromJson(response.getJSONObject("cps"), CardPayState.class);
					this.storeState(cps);
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			} case GET_PAYMENT_HISTORY: {
				
				try {
					final JSONArray jcpmt = response.getJSONArray("jobcardpaymeta");
					if(jcpmt!=null) {
						// Lists are emptied only once the array has been read. An error in a later
						// element leaves them partly refilled, and event 14 fires either way.
						this.activeMetas.clear();
						this.closedMetas.clear();
						this.pendingMetas.clear();
						for(int i=0;i<jcpmt.length();i++) {
							final JobCardPayMeta jcpm = JsonHelper.fromJson(jcpmt.getJSONObject(i), JobCardPayMeta.class);
							// Requested, client-approved and initiated go to pending; cancels,
							// failures, internal errors and timeouts go to closed; authorized goes
							// to active. Any other status is dropped.
							switch(jcpm.status) {
								case CardPayState.STATUS_REQUESTED:
								case CardPayState.STATUS_CLIENT_APPROVED:
								case CardPayState.STATUS_TRANSACTION_INITIATED: {
									this.pendingMetas.add(jcpm);
									break;
								} case CardPayState.STATUS_CLIENT_CANCEL:
								case CardPayState.STATUS_DRIVER_CANCEL:
								case CardPayState.STATUS_FAILED:
								case CardPayState.STATUS_INTERNAL_ERROR:
								case CardPayState.STATUS_TIMEOUT: {
									this.closedMetas.add(jcpm);
									break;
								} case CardPayState.STATUS_AUTHORIZED: {
									this.activeMetas.add(jcpm);
									break;
								} default: {
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.notifyListeners(14, obj);
				break;
			} case GET_PUBLIC_KEY: {
				int pidx = response.optInt("pidx", 0);
				// A reply without payment_public_key hands null to onPublicKey.
				String publicKey = response.optString("payment_public_key", null);
				if(obj instanceof PublicKeyCallback) {
					((PublicKeyCallback)obj).onPublicKey(publicKey);
				}
				break;
			} case GET_PROCESSOR_DATA: {
				try {
					notifyListeners(18, response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			} default: {
				break;
			} }
		// Runs for every path, even when parsing above failed and no event was sent.
		if(obj instanceof CardPayCallback) {
			((CardPayCallback)obj).onComplete();
		}
	}
	/**
	 * Replaces the job's state outright with no timestamp comparison, so the latest reply wins.
	 * Null is ignored, and event 12 carries the job id as a Long.
	 */
	private void storeState(final CardPayState cps) {
		if(cps==null) {
			return;
		}
		final JobPayment jps = this.getOrCreateJobState(cps.job_id);
		jps.state=cps;
		this.notifyListeners(12, new Long(cps.job_id));
	}
	private JobPayment getOrCreateJobState(final long jobId) {
		JobPayment jps = this.jobStates.get(jobId);
		if(jps==null) {
			jps = new JobPayment(this);
			this.jobStates.put(jobId, jps);
		}
		return jps;
	}
	/**
	 * Returns null for jobs never seen; getRequest and getState behave the same.
	 */
	public final CardPayReceipt getReceipt(final long id) {
		final JobPayment jps = this.jobStates.get(id);
		return jps!=null?jps.receipt:null;
	}
	public final CardPayRequest getRequest(final long id) {
		final JobPayment jps = this.jobStates.get(id);
		return jps!=null?jps.request:null;
	}
	public final CardPayState getState(final long id) {
		final JobPayment jps = this.jobStates.get(id);
		return jps!=null?jps.state:null;
	}
	/**
	 * Returns 0 when the job is unknown or no processor was reported.
	 */
	public final int getProcessor(final long jobId) {
		final JobPayment jps = this.jobStates.get(jobId);
		return jps!=null?jps.processor:0;
	}
	/**
	 * contains uses equals, so adding the same listener twice has no effect.
	 */
	public final void addListener(final CardPayListener l) {
		if(!listeners.contains(l)) {
			listeners.add(l);
		}
	}
	public final void removeListener(final CardPayListener l) {
		listeners.remove(l);
	}
	/**
	 * The current time is the context, so the reply reaches only listeners (9 or 10) and no
	 * callback.
	 */
	public final void denyPayment(long jobId) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("job_id", jobId);
			apiClient.denyPayment(obj, this, new Long(System.currentTimeMillis()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final void makePayment(final long jobId, final long deposit, final String cvv, final String processor, final CardPayCallback callback) {
		try {
			final JSONObject obj = new JSONObject();
			final JSONObject extra = new JSONObject();
			obj.put("job_id", jobId);
			obj.put("extra_amount", deposit);
			// The extra block, holding cvv and the processor string under secret, is added only
			// when both are non-null.
			if(cvv!=null&&processor!=null) {
				extra.put("cvv", cvv);
				extra.put("secret", processor);
				obj.put("extra", extra);
			}
			apiClient.acceptPayment(obj, this, callback);
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}
	public final void fetchPaymentRequest(final long jobId) {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("job_id", jobId);
			// The job id is the context, so event 5 or 6 listeners receive it as their payload.
			apiClient.getPaymentRequest(obj, this, new Long(jobId));
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void fetchPaymentState(long jobId) {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("job_id", jobId);
			// The reply only replaces the stored state and fires event 12.
			apiClient.getPaymentState(obj, this, new Long(System.currentTimeMillis()));
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void fetchPaymentReceipt(long jobId) {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("job_id", jobId);
			// The job id is the context and becomes the payload of events 13, 16 or 17.
			apiClient.getPaymentReceipt(obj, this, new Long(jobId));
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void fetchCards() {
		try {
			// The reply replaces the whole card list for the signed-in profile.
			final long userId = this.app.getSession().profile.id;
			JSONObject obj = new JSONObject();
			obj.put("userid", userId);
			apiClient.getRegisteredCard(obj, this, new Long(System.currentTimeMillis()));
		} catch(final JSONException e) {
			e.printStackTrace();
		}
	}
	public final void unregisterCard(long cardDbId) {
		final long userId = this.app.getSession().profile.id;
		try {
			JSONObject obj = new JSONObject();
			obj.put("userid", userId);
			obj.put("card_id", cardDbId);
			// On success the card is removed locally by the card_id the server returns, not by the
			// id sent here.
			apiClient.unregisterCard(obj, this, new Long(System.currentTimeMillis()));
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}
	public final void fetchProcessorData(long jobId) {
		try {
			final long userId = this.app.getSession().profile.id;
			final JSONObject obj = new JSONObject();
			obj.put("userid", userId);
			obj.put("job_id", jobId);
			// Success hands listeners the raw response as event 18; failure fires event 19.
			apiClient.getProcessorData(obj, this, new Long(System.currentTimeMillis()));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	public final void fetchPaymentHistory(final long clientId) {
		try {
			final JSONObject obj = new JSONObject();
			obj.put("client_id", clientId);
			apiClient.getPaymentHistory(obj, this, new Long(System.currentTimeMillis()));
		} catch(final Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the internal list itself, not a copy, so callers see later refreshes and any change
	 * they make alters the manager's data; the meta getters below behave the same way.
	 */
	public final ArrayList<ClientCard> getCards() {
		return this.cards;
	}
	public final ArrayList<JobCardPayMeta> getPendingMetas() {
		return this.pendingMetas;
	}
	public final ArrayList<JobCardPayMeta> getActiveMetas() {
		return this.activeMetas;
	}
	public final ArrayList<JobCardPayMeta> getClosedMetas() {
		return this.closedMetas;
	}
	/**
	 * Becomes true once two cards with different processors meet. A processor 0 seen before any
	 * other value is skipped: [3,3,5] gives true, [3,3] false, [0,3] false, [3,0] true, and an
	 * empty list false.
	 */
	public final boolean hasMultipleProcessors() {
		int lastProcessor = 0;
		boolean hasMultipleProcessors=false;
		for(final ClientCard card: cards) {
			if((lastProcessor==0)||(card.processor==lastProcessor)) {
				lastProcessor=card.processor;
			} else {
				hasMultipleProcessors=true;
				break;
			}
		}
		return hasMultipleProcessors;
	}
	/**
	 * A card matches when its processor equals processorId and its company_id is either companyId
	 * or -1, which fits any company.
	 */
	public final boolean hasValidCard(final int companyId, final int processorId) {
		for(final ClientCard card: cards) {
			if((card.processor==processorId)&&((card.company_id==-1)||(card.company_id==companyId))) {
				Log.d("TEST", "Found valid card " + card.processor + " " + card.company_id);
				return true;
			}
		}
		Log.d("TEST", "Didn't find valid card.");
		return false;
	}
	/**
	 * Same match rule as hasValidCard; returns the first match in list order, or null.
	 */
	public final ClientCard findValidCard(final int companyId, final int processorId) {
		for(final ClientCard card: cards) {
			if((card.processor==processorId)&&((card.company_id==-1)||(card.company_id==companyId))) {
				Log.d("TEST", "Got valid card " + card.processor + " " + card.company_id);
				return card;
			}
		}
		Log.d("TEST", "Didn't get valid card.");
		return null;
	}
	/**
	 * Returns true only for code 5.
	 */
	public final static boolean requiresIdCard(final int code) {
		switch(code) {
		case 5: {
			return true;
		} default: {
			return false;
		} }
	}
}

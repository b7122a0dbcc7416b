/*
 * Wraps the Play Billing client for one-time (INAPP) product purchases and reports each outcome to
 * two listeners: a BillingUpdatesListener given at construction, and a CmgePlaygroundSdkListener
 * given per purchase. The constructor connects to the billing service and then queries owned
 * purchases. startGooglePay stores the order parameters in static fields, then queries product
 * details, which launches the purchase screen. Completed purchases arrive through
 * onPurchasesUpdated or queryPurchases and pass through consumePurchaseList and handlePurchase.
 * Each verified purchase is consumed, collected in mPurchases and, when a PaymentInfo exists,
 * posted to the callback URL on a background thread. Calls made while disconnected first start a
 * connection and run only if setup succeeds.
 */
package com.jalneto;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Handles many of the details of in-app billing, and allows callers to focus on high-level goals.
 */
public class BillingManager implements PurchasesUpdatedListener {
    // Default value of mBillingClientResponseCode until BillingManager was not yeat initialized
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "BillingManager";

    /** A reference to BillingClient **/
    private BillingClient mBillingClient;

    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;

    /**
     * Receives setup, purchase-list, consume and failure events; it is final and is called without
     * a null check, so it must not be null.
     */
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Static, so it is shared by every instance. It holds the last ProductDetails seen while
     * launching a flow and is read by the two price getters.
     */
    public static ProductDetails currentSkuDetails;
    public int getCurrentPrice(){
        if (currentSkuDetails !=null){
            // Price in hundredths of the currency unit, truncated: 1,990,000 micros / 10000 = 199.
            // requireNonNull throws if the product has no one-time offer, for example a
            // subscription product.
            return (int)(Objects.requireNonNull(currentSkuDetails.getOneTimePurchaseOfferDetails()).getPriceAmountMicros() / 10000L);
        }
        // Returned when no product details have been loaded yet.
        return 0;
    }
    public String getcurrentPriceCurrencyCode(){
        if (currentSkuDetails !=null){
            return Objects.requireNonNull(currentSkuDetails.getOneTimePurchaseOfferDetails()).getPriceCurrencyCode();

        }
        // Empty string until a purchase flow has loaded product details.
        return "";
    }


    /**
     * Order data for the current pay request, built by startGooglePay. handlePurchase reports a
     * purchase to the server only when this is non-null.
     */
    public static PaymentInfo mPayinfo ;
    /**
     * Sequence number added to each generated order id; it is static, so it counts across
     * instances and is never reset.
     */
    public static Integer mOrderCount = 0;

    /**
     * Request parameters from the last startGooglePay call. handlePurchase adds the purchase
     * fields to this same map before posting it.
     */
    public static HashMap<String, String> mPayParamsMap ;
    /**
     * Payment-result callback set by startGooglePay. It stays null until then, which is why the
     * failure paths check it before calling.
     */
    public  CmgePlaygroundSdkListener mListener=null;
    /**
     * Processes every purchase in the list, then hands the whole of mPurchases to the updates
     * listener. Unlike onPurchasesUpdated, this method does not clear mPurchases first.
     */
    private void consumePurchaseList(List<Purchase> purchases)
    {

        // A null or empty list still notifies the listener, with whatever mPurchases holds at that
        // moment.
        if (purchases == null||purchases.size() == 0){

            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        }
        else{
            for (Purchase purchase : purchases) {
                // Each purchase is consumed and collected here; purchases that fail the signature
                // check are skipped.
                handlePurchase(purchase);
            }
            Log.e(TAG, "needReportSize : "+ mPurchases.size());
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        }
    }
    /**
     * Consumes one purchase so that the same product can be bought again.
     */
    private void consumePurchase(Purchase purchase){
        Log.d(TAG,"consumePurchaseing = "+purchase.getPurchaseState());
        // Only PURCHASED is consumed; a PENDING purchase is left alone and nothing is reported for
        // it here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // Success is only logged; a failed consume is not reported to any listener.
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        Log.d(TAG,"onConsumeResponse = "+billingResult.getResponseCode());
                    }
                }
            };

            mBillingClient.consumeAsync(consumeParams, listener);
        }

    }
    /**
     * Sends param as an x-www-form-urlencoded POST body to strUrl, with 60-second connect and read
     * timeouts. This call blocks, so it must run off the main thread. Any IOException is printed
     * and not rethrown.
     */
    public  void PostUrl(String strUrl,String  param ){
        try{
            URL url = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST"); // 设置请求方式
            connection.setUseCaches(false);
            connection.setConnectTimeout(60000); // 设置连接超时时间
            connection.setReadTimeout(60000); // 设置读取超时
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;");
            connection.setRequestProperty("Connection", "Keep-Alive"); // 设置为长连接
            // Opens the connection now; the body is then written through getOutputStream.
            connection.connect();
            OutputStream output = connection.getOutputStream();
            // param must already be form-encoded. getBytes uses the platform default charset.
            output.write(param.getBytes());  // 进行数据传输
            output.flush();
            output.close();
            //获取返回内容
            StringBuilder sb=new StringBuilder();
            // Reading the input stream waits for the server to respond; the text gathered in sb is
            // not returned.
            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
            byte[] bb = new byte[1024]; // 将响应写入结果数组内
            while((bis.read(bb))!=-1){
                sb.append(new String(bb)); }
            bis.close(); }
        catch (IOException e) { e.printStackTrace(); }}
    /**
     * Verified purchases from the latest update, filled by handlePurchase and passed to
     * BillingUpdatesListener.onPurchasesUpdated.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Tokens already handed to consumeAsync; it is created on first use and never emptied, so each
     * token is consumed at most once per instance.
     */
    private Set<String> mTokensToBeConsumed;
    private final Activity mActivity;
    /**
     * Holds the response code of the last connection setup; it stays -1 until the first setup
     * callback runs.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Static and reset on every construction; verifyValidSignature reads it.
     */
    public static String BASE_64_ENCODED_PUBLIC_KEY = "";


    /**
     * Builds the billing client with this object as its purchase listener and starts connecting at
     * once. The billing library calls back later, not from inside the constructor.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // enablePendingPurchases lets PENDING purchases reach onPurchasesUpdated, where
        // consumePurchase skips them.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        BASE_64_ENCODED_PUBLIC_KEY="";

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // Picks up purchases that were made earlier but not yet consumed.
                queryPurchases();
            }
        });
    }
    /**
     * Entry point for one purchase. It captures the listener and parameter map in fields, builds
     * PaymentInfo from fixed keys, then starts the flow. A missing key makes get return null, and
     * that null is stored as-is.
     */
    public void startGooglePay(String productId, HashMap<String, String> payParamsHashMap,CmgePlaygroundSdkListener playgroundSdkListener){
        mListener = playgroundSdkListener;
        mPayParamsMap = payParamsHashMap;
        mPayinfo = new PaymentInfo();
        // Keys are case-sensitive and mixed: serverId, roleID, feePointID, userID. The map must
        // use exactly these spellings.
        mPayinfo.setServerId(mPayParamsMap.get("serverId"));
        mPayinfo.setRoleId(mPayParamsMap.get("roleID"));
        mPayinfo.setFeePointId(mPayParamsMap.get("feePointID"));
        mPayinfo.setTitleStr(mPayParamsMap.get("title"));
        mPayinfo.setServer(mPayParamsMap.get("server"));
        mPayinfo.setRole(mPayParamsMap.get("role"));
        mPayinfo.setGoodsDes(mPayParamsMap.get("goodsDes"));
        mPayinfo.setGoodsName(mPayParamsMap.get("goodsName"));
        mPayinfo.setCallBackInfo(mPayParamsMap.get("callBackInfo"));
        mPayinfo.setUserName(mPayParamsMap.get("userName"));
        mPayinfo.setUserId(mPayParamsMap.get("userID"));

        // The product id is passed both as the item to buy and as oldSkuId.
        initiatePurchaseFlow(productId, BillingClient.ProductType.INAPP, productId);
    }
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public BillingClient getBillingClient() {
        return mBillingClient;
    }

    public Context getContext() {
        return mActivity;
    }
    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.i(TAG,"onPurchasesUpdated() by calling");
        mPurchases.clear();
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            consumePurchaseList(purchases);
        } else if (billingResult.getResponseCode() ==
                BillingResponseCode.USER_CANCELED) {
            // On cancel, the pay listener gets statusCode 1 and the updates listener gets the
            // cancel response code.
            PayCallbackInfo callBack=new PayCallbackInfo();
            callBack.statusCode=1;
            callBack.desc="";
            if (mListener!=null){mListener.onPayFinish(callBack);}
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            mBillingUpdatesListener.onBuyFail(billingResult.getResponseCode());
        } else {
            // Every other non-OK code is reported the same way as a cancel: statusCode 1 plus
            // onBuyFail with that code.
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            PayCallbackInfo callBack=new PayCallbackInfo();
            callBack.statusCode=1;
            callBack.desc="";
            if (mListener!=null){
                mListener.onPayFinish(callBack);
            }
            mBillingUpdatesListener.onBuyFail(billingResult.getResponseCode());
        }
    }


    /**
     * Code sent to onBuyFail by the purchase-connection path when setup fails or the service
     * disconnects.
     */
    public static final int BILLING_MANAGER_NOT_CONNECT = 1001;
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * Callbacks to the host; onBuyFail gets either a billing response code or one of this class's
     * own codes (-100, -101, -102, 1001).
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(List<Purchase> purchases);
        void onConsumeFinished(String token, int result);
        void onBuyFail(int code);
    }

    /**
     * Handles the purchase
     * <p>Note: Notice that for each purchase, we check if signature is valid on the client.
     * It's recommended to move this check into your backend.
     * </p>
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(final Purchase purchase) {
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            mBillingUpdatesListener.onBuyFail(-101);
            return;
        }
        Log.d(TAG, "Got a verified purchase: " + purchase);
        // The consume request is sent before the purchase is recorded or reported; its result
        // comes back later on the consume listener.
        consumePurchase(purchase);
        mPurchases.add(purchase);
        if (mPayinfo == null) {
            // No pay of this session ordered it: there is no order to report.
            return;
        }
        // The order id is roleId, a 14-digit local timestamp and the counter, joined by
        // underscores. For example, role "r1" with counter 3 gives r1_<timestamp>_3.
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMddHHmmss");
        Date timeNow = new Date();
        String timestr = formatter.format(timeNow);
        final String OrderID = mPayinfo.getRoleId() +"_"+timestr+"_"+mOrderCount;
        mOrderCount++;
        final String strPayUrl = mPayinfo.getCallBackInfo();
        // Runs the network report off the calling thread; the pay callback is also called on this
        // new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpConnection connection = new HttpConnection();
                    // Purchase fields are written into the shared static map, so they remain in it
                    // for later reports until startGooglePay replaces the map.
                    mPayParamsMap.put("sign", purchase.getPurchaseToken());
                    mPayParamsMap.put("orderID", OrderID);
                    mPayParamsMap.put("orderJson", purchase.getOriginalJson());
                    mPayParamsMap.put("signature", purchase.getSignature());
                    // If sendRequest throws, the catch below skips onPayFinish, so no success is
                    // reported.
                    connection.sendRequest(strPayUrl, mPayParamsMap);

                    PayCallbackInfo callBack=new PayCallbackInfo();
                    callBack.money=mPayinfo.getMoney();
                    callBack.product_Id=mPayinfo.getFeePointId();
                    callBack.feePointId=mPayinfo.getFeePointId();
                    callBack.orderId=OrderID;
                    // statusCode 0 means success here; the failure paths in onPurchasesUpdated use
                    // 1.
                    callBack.statusCode=0;
                    callBack.desc="";
                    mListener.onPayFinish(callBack);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Convenience overload that starts with no list of old product ids.
     */
    public void initiatePurchaseFlow(final String skuId ,final String billingType,String oldSkuId){
        Log.i(TAG,"initiatePurchaseFlow");
        initiatePurchaseFlow(skuId, null,billingType ,oldSkuId) ;
    }
    /**
     * Start a purchase or subscription replace flow
     *
     * @param skuId The SKU to be purchased
     * @param billingType Billing type
     */
    public void initiatePurchaseFlow(final String skuId, ArrayList<String> oldSkuIds,
                                     final @BillingClient.ProductType String billingType,String oldSkuId) {
        // The list always ends up holding at least skuId. A list the caller passes in is changed
        // in place.
        if (oldSkuIds == null||oldSkuIds.size()==0) {
            oldSkuIds = new ArrayList<>();
            oldSkuIds.add(skuId);
        } else {
            oldSkuIds.add(skuId);
        }
        try {
            Log.i(TAG,"initiatePurchaseFlow2");
            Log.i(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkuIds != null));
            // The flow launches only after the product details arrive. The query connects first if
            // needed, using the purchase-connection path.
            querySkuDetailsAsync(skuId,billingType, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult,    List<ProductDetails> list) {
                    Log.d(TAG, "List<ProductDetails> list "+list.size());
                    // -100 marks a missing result object; -101 (below) marks a non-OK result or an
                    // empty product list.
                    if (billingResult==null) {
                        Log.i(TAG,"initiatePurchaseFlow3");
                        mBillingUpdatesListener.onBuyFail(-100);
                        return;

                    }
                    if (billingResult.getResponseCode() == BillingResponseCode.OK && !list.isEmpty() ) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsListParams = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                        Log.i(TAG,"initiatePurchaseFlow4");

                        // Only one product id is queried, so the loop normally runs once. Any
                        // further pass would add to the same params list and launch the flow
                        // again.
                        for (ProductDetails productDetails : list ) {
                            // Stores the static details read by the price getters.
                            BillingManager.currentSkuDetails = productDetails;
                            BillingFlowParams.ProductDetailsParams productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build();
                            productDetailsParamsListParams.add(productDetailsParams);

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsListParams)
                                    .build();

                            BillingResult result=mBillingClient.launchBillingFlow(mActivity,flowParams);
                            // The launch itself can fail, for example when the item is already
                            // owned; its code goes straight to onBuyFail.
                            if (result.getResponseCode() != BillingResponseCode.OK){
                                Log.d(TAG, "launchBillingFlow failed"+result.getResponseCode() +" msg "+result.getDebugMessage());
                                mBillingUpdatesListener.onBuyFail(result.getResponseCode());
                            }
                            Log.d(TAG, "Launching in-app purchase flow. response? ="+result);
                        }

                    } else {
                        Log.d(TAG, "onSkuDetailsResponse list is empty");
                        mBillingUpdatesListener.onBuyFail(-101);
                    }
                }
            });

        } catch (Exception e) {
            // -102 reports an exception thrown while building or starting the query, not an error
            // from the billing service.
            mBillingUpdatesListener.onBuyFail(-102);
            Log.d(TAG, "Launching in-app purchase flow. response  Exception  ? ="+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        // Runs at once if connected; otherwise it connects first, using the connection path that
        // does not report 1001.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Start time for both elapsed-time logs; the first log is written before the async
                // call, so it shows almost zero.
                final long time = System.currentTimeMillis();

                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // Asks only for one-time products; subscriptions are not queried.
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult result , List<Purchase> purchases) {
                                Log.i(TAG,
                                        "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time)
                                                + "ms");

                                Log.i(TAG, "Querying subscriptions result code: "
                                        + result.getResponseCode()
                                        + " res: " + purchases.size());

                                // A non-OK result is dropped without notifying any listener.
                                if (result.getResponseCode() ==BillingResponseCode.OK) {
                                    consumePurchaseList(purchases);

                                }
                            }
                        }
                );
            }

        });


    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     *
     */
    public boolean areSubscriptionsSupported() {
        // Asks the client directly, without connecting first; when disconnected the result is
        // simply not OK.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingResponseCode.OK;
    }

    /**
     * Consumes a token and reports the result through onConsumeFinished, whatever the outcome.
     */
    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed (this could happen
        // if you received the token when querying purchases inside onReceive() and later from
        // onActivityResult()
        if (mTokensToBeConsumed == null) {
            // The set is created on first use; the token is then added below.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // purchaseToken, not outToken, is reported, so the listener gets back the token it
                // asked to consume.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase asynchronously
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        // Consumes now if connected, or after a successful reconnect; if setup fails, the token
        // stays in the set and is skipped on later calls.
        executeServiceRequest(consumeRequest);
    }


    /**
     * The client is ended and cleared only when it reports ready; otherwise the existing client is
     * left in place.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }


    /**
     * Looks up one product id of the given type and passes the raw result to the caller's listener
     * on the billing callback.
     */
    public void querySkuDetailsAsync(final String skuId,final @BillingClient.ProductType String billingType, final ProductDetailsResponseListener onSkuDetailsResponseListener) {

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                Log.d(TAG,"querySkuDetailsAsync "+skuId+","+billingType);

                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuId)
                        .setProductType(billingType)
                        .build());

                // The query holds exactly one product, so the listener's list has at most one
                // entry.
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,onSkuDetailsResponseListener);
            }
        };

        //一定要先 StartConnection -》  executeBuyServiceRequest(queryRequest) -》 onSkuDetailsResponse
        executeBuyServiceRequest(queryRequest);
    }


    /**
     * Goes over verification process of the purchase.
     *
     * <p>Note: This method does nothing at the moment for the sake of quick sample deployment.
     * This is not suitable for production purposes.</p>
     *
     * @param signedData Signed data from Google Play
     * @param signature Signature to be compared
     * @return <b>true</b> if signature is valid; otherwise, returns <b>false</b>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY)) {
            return true;
        }
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        return true;
    }


    /**
     * Connection path used for purchases: every failure (non-OK setup, null runnable, disconnect)
     * reaches onBuyFail with 1001, not the real code.
     */
    public void startBuyServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // The flag is set before the waiting request runs, so any request started from
                    // inside it runs directly.
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }else {
                        mBillingUpdatesListener.onBuyFail(BILLING_MANAGER_NOT_CONNECT);
                    }
                }else {
                    mBillingUpdatesListener.onBuyFail(BILLING_MANAGER_NOT_CONNECT);
                }
                // Recorded after the runnable or failure callback has already run.
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
                mBillingUpdatesListener.onBuyFail(BILLING_MANAGER_NOT_CONNECT);
            }
        });

    }


    /**
     * Connection path used for setup, queries and consumes: a failed setup reports the real
     * response code, and a disconnect only clears the flag.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG,"onBillingSetupFinished billingResult "+ billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        // A failed setup never runs the waiting request; only this success branch
                        // does.
                        executeOnSuccess.run();
                    }
                }else {
                    mBillingUpdatesListener.onBuyFail(billingResult.getResponseCode());
                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });

    }

    /**
     * Execute request, reconnect the ServiceConnection if needed
     */
    private void executeServiceRequest(Runnable runnable) {
        // Relies on mIsServiceConnected, which the two connection listeners keep updated.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Same as executeServiceRequest, but reconnects through the path that reports failures as
     * 1001.
     */
    private void executeBuyServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startBuyServiceConnection(runnable);
        }
    }
}

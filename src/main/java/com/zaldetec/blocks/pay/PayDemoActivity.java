/*
 * Takes a VIP purchase request from the launching intent and runs one of several payment flows for
 * it. onCreate checks the login and the extras, then either loads a server-built payment page in a
 * WebView (type "4") or starts a background thread that runs payV2. payV2 fetches an order from
 * the server and hands it to the Alipay SDK, to the WeChat SDK, or draws it as a local QR code.
 * Background work reaches the UI only through mHandler: SDK_PAY_FLAG ends the activity after an
 * Alipay result, and QR_SHOW swaps the progress bar for a QR image. On the WebView path, each
 * loaded page's HTML comes back through InJavaScriptLocalObj, which pulls out the QR image URL or
 * an error text.
 */
package com.zaldetec.blocks.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldetec.blocks.R;
import com.zaldetec.blocks.activity.my.login.login_token;
import com.zaldetec.blocks.activity.my.login_save;
import com.zaldetec.blocks.http.openUrl;
import com.zaldetec.blocks.pay.qrCode.QRCodeUtil;
import com.zaldetec.blocks.util.Ones;
import com.zaldetec.blocks.util.Util;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDemoActivity extends FragmentActivity {
	/**
	 * Public static handle to the most recently created instance, assigned in onCreate.
	 */
	public static Activity mActivity = null;
	private IWXAPI api;
	String   m_uid="";
	String   m_fee="";
	/**
	 * Payment channel code; the intent extra "type" overwrites this default before it is read. "1"
	 * is Alipay, "2" is WeChat, "4" is the web page and "5" is a scanned QR code.
	 */
	String   m_type="1";
	String   m_goods="";
	String   m_vipType="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pay_main);
		this.mActivity=this; 
		ImageButton back_btn=(ImageButton)this.findViewById(R.id.imbtn_back);
		Button btn_ok=(Button)this.findViewById(R.id.button_ok);
		back_btn.setOnClickListener(new quitClick());
		btn_ok.setOnClickListener(new quitClick());	
		
		TextView open_url=(TextView)this.findViewById(R.id.tv_open);
		open_url.setVisibility(View.GONE);
		
		
		// A stored ID of "0" is treated as not logged in; the activity then stays open with only
		// its close buttons working.
		m_uid=""+login_save.getID(PayDemoActivity.this);
		
		if(m_uid.equals("0")) {
			Util.toastMsg("请先登录", -3000);
			return ;
		}
		
		
		Bundle b = getIntent().getExtras();
		m_goods= b.getString("goods");
		m_type= b.getString("type");
		m_fee= b.getString("fee");
		
		// Each later branch compares m_goods and m_type with equals, so both extras must be
		// present before going further.
		if(m_goods==null||m_type==null) {
			Util.toastMsg("未知的购买方式!", -3000);
			return ;
		}
		
		if(m_goods.equals("vipPay")) {//购买VIP
			m_vipType= b.getString("vipType");
			// Type "4" builds the same order URL as payV2, but the server's reply is used as the
			// address of a page to show, not as order data.
			if(m_type.equals("4")){//网站支付
				((TextView)this.findViewById(R.id.show_role_text)).setText("正在生成支付二维码,请耐心等待...\n\n\n"+"[如果超过1分钟未弹出二维码图片\n"+"请点右上角从浏览器打开!]");
				WebView mWebView=(WebView)this.findViewById(R.id.wv_webview);
				String url="http://pay.example:8806/"+"PayVip?uid="+m_uid
						+"&vipType="+m_vipType				
						+"&fee="+m_fee+"&payType="+m_type;
				
				System.out.println("----------payUrl:"+url);
				
				// The server's reply is handed to loadWeb and to the "open in browser" link, so
				// both show the same page.
				String viewUrl=openUrl.getTimeUrlText(url, "utf8", 30);
				loadWeb(mWebView, viewUrl);
				open_url.setVisibility(View.VISIBLE);
				open_url.setOnClickListener(new openUrlClick(viewUrl));
				
			}else {
				// thread_pay is used only as a Runnable here, and its run calls payV2 off the UI
				// thread. Results come back through mHandler.
				Thread pay_thread = new Thread(new thread_pay());
		        pay_thread.start();
			}
			
		}else{
			Util.toastMsg("未知的商品!", -3000);
			return ;
		}
		
		
	}
	/**
    * call alipay sdk pay. 调用SDK支付
    */
   public void payV2() {
       //调用服务器 生成订单信息
	   
	   String url="http://pay.example:8806/"+"PayVip?uid="+m_uid
	   +"&vipType="+m_vipType				
	   +"&fee="+m_fee+"&payType="+m_type;
	   
       System.out.println("----------payUrl:"+url);
       
       // The reply format depends on m_type: an order string for type "1" and a JSON object for
       // types "2" and "5".
       String payInfo=openUrl.getTimeUrlText(url, "utf8", 30);
       
       System.out.println("-----------orderInfo:"+payInfo);
       
       // Replies that begin with "ERR" or "错误" are server-side rejections; they are shown to the
       // user and no payment is started.
       if(payInfo.startsWith("ERR")){
    	   Util.toastMsg("服务器验证错误:"+payInfo, -3000);
    	   return;
       }
       
       if(payInfo.startsWith("错误")){
    	   Util.toastMsg("服务器验证"+payInfo, -3000);
    	   return;
       }
       
       
       
       if(m_type.equals("1")){//支付宝支付
	       
	        System.out.println("-----------1");
	        PayTask alipay = new PayTask(PayDemoActivity.this);
	        System.out.println("-----------2");
	        // This call waits until the payment UI returns. Its result map is then posted to
	        // mHandler so that the UI thread handles the outcome and finishes the activity.
	        Map<String, String> result = alipay.payV2(payInfo, true);
	        System.out.println("-------------支付返回:"+result.toString());
	
	        Message msg = new Message();
	        msg.what = SDK_PAY_FLAG;
	        msg.obj = result;
	        mHandler.sendMessage(msg);	
      }else if(m_type.equals("2")){//微信支付   
    	  try {
			JSONObject  jsOrder=new JSONObject(payInfo);
			startWXPay(jsOrder);
		} catch (JSONException e) {
			Util.toastMsg("微信支付无法获取支付参数,请及时联系管理1!", -5000);
			e.printStackTrace();
		}
      }else if(m_type.equals("5")){//扫码支付
    	  try {
			JSONObject  jsOrder=new JSONObject(payInfo);
			String         codeUrl=jsOrder.getString("code_url");
			
			// Draws the server's code_url into an 800x800 bitmap. A reply without code_url throws
			// JSONException and ends in the toast below.
			Bitmap mBitmap=QRCodeUtil.createQRCodeBitmap(codeUrl,800,800,"UTF-8","H", "1", Color.BLACK, Color.WHITE); 
	        
	        //handler发送消息给主线程 更新ui
	        Message msg = new Message();
	        msg.what = QR_SHOW;
	        msg.obj = mBitmap;
	        mHandler.sendMessage(msg);
			
		} catch (JSONException e) {
			Util.toastMsg("微信支付无法获取支付参数,请及时联系管理2!", -5000);
			e.printStackTrace();
		}
     }else{
    	 Util.toastMsg("未知的支付方式", -4000);
    	 return;
      }
       
   }
   
   /**
    * Builds a WeChat PayReq from the server's JSON order and sends it. It does nothing further if
    * the WeChat client reports a lower supported API level.
    */
   void startWXPay(JSONObject jsOrder) {
	   
       if(jsOrder==null){
    	   Util.toastMsg("微信支付无法获取支付参数,请及时联系管理3!", -5000);
    	   return ;
       }
       
       api = WXAPIFactory.createWXAPI(this, Ones.wxAppId);

       // Checks whether the WeChat client installed on the host device supports the pay API.
       boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;

       if (isPaySupported) {
           PayReq request = new PayReq();
           try {
			// getString throws on any of the eight keys that is missing, so sendReq is reached
			// only when every field was filled in.
			request.appId = jsOrder.getString("appId");
			request.partnerId = jsOrder.getString("partnerId");
			request.prepayId = jsOrder.getString("prepayId");
			request.nonceStr = jsOrder.getString("nonceStr");
			request.timeStamp = jsOrder.getString("timeStamp");
			request.packageValue = jsOrder.getString("packageValue");
			request.sign = jsOrder.getString("sign");
			request.extData = jsOrder.getString("extData");

			api.sendReq(request);
		   } catch (JSONException e) {
			e.printStackTrace();
			Util.toastMsg("服务器返回参数异常!", -5000);
		}
       } else {
    	   Util.toastMsg("当前设备微信客户端不支持支付!", -5000);
       }
	   
   }
   
   private static final int SDK_PAY_FLAG = 1;
   private static final int QR_SHOW = 2;
   /**
    * Created in a field initializer, so it is bound to the looper of the thread that constructs
    * the activity, and handleMessage runs on that UI thread.
    */
   private Handler mHandler = new Handler() {
       @SuppressWarnings("unused")
       public void handleMessage(Message msg) {
           switch (msg.what) {
               case SDK_PAY_FLAG: {
                   @SuppressWarnings("unchecked")
                   PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                   /**
                    * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                    */
                   String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                   // PayResult reads its values from the map returned by PayTask.payV2.
                   String resultStatus = payResult.getResultStatus();
                   // 判断resultStatus 为9000则代表支付成功
                   if (TextUtils.equals(resultStatus, "9000")) {
                       // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                	   Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                	   
                   } else {
                       // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                	   
                	   
                	   Toast.makeText(PayDemoActivity.this, "支付失败,请确认支付宝已安装!\n并在手机安全设置-关闭支付保护", Toast.LENGTH_SHORT).show();
                	   
                   }
                   //更新界面
                   login_token.login(PayDemoActivity.this, 1000);//登录请求      
                   // Both the success branch and the failure branch reach this point: a login
                   // request is sent and the activity closes.
                   PayDemoActivity.this.finish();
                   break;
               }
               
               // Used both by payV2 (type "5") and by showSource (web page). msg.obj can be null
               // when the image download failed; the text is then still updated and the ImageView
               // is shown with no bitmap.
               case QR_SHOW: {
            	    
            	    ((ProgressBar)PayDemoActivity.this.findViewById(R.id.role_pro_bar)).setVisibility(View.GONE);
            	    
            	    TextView tvText=(TextView)PayDemoActivity.this.findViewById(R.id.show_role_text);
            	    
            	    if(m_goods.equals("vipPay")) {
        			     // m_fee must be a decimal integer string here, because it is parsed with
        			     // new Integer before Util.peasToMoney receives it.
        			     tvText.setText("扫描图中二维码支付:"+Util.peasToMoney(new Integer(m_fee))+"元,购买VIP!");
        		    }
            	    
            	    ImageView imageView=(ImageView)PayDemoActivity.this.findViewById(R.id.iv_qr);
            	    imageView.setVisibility(View.VISIBLE);
            	    imageView.setImageBitmap((Bitmap)msg.obj);
            	    
            	    
            	    
               }
               
           }
       }
   };

		
		/**
		 * Extends Thread, but onCreate only wraps it in another Thread, so its run is what
		 * matters.
		 */
		private final class thread_pay extends Thread {//支付
			    public void run(){	
				        PayDemoActivity.this.payV2();
			    }
		}
		
		/**
		 * Sets up the WebView so that scripts and DOM storage work and the page fits the screen.
		 * It then loads viewUrl and hooks page events so that the finished HTML is read back
		 * through the "local_obj" bridge.
		 */
		public void loadWeb(WebView webview,String viewUrl) {
			
			
			webview.getSettings().setDomStorageEnabled(true);
			
			webview.getSettings().supportMultipleWindows();
			
			webview.getSettings().setAllowContentAccess(true);
			
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			
			

			webview.getSettings().setUseWideViewPort(true);
			
			webview.getSettings().setLoadWithOverviewMode(true);
			
			webview.getSettings().setSavePassword(true);
			
			webview.getSettings().setSaveFormData(true);
			
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// 允许自动加载图片资源
			
			webview.getSettings().setLoadsImagesAutomatically(true);
			
			
			
			
			webview.getSettings().setJavaScriptEnabled(true);			

			// The name "local_obj" must match the window.local_obj call injected in
			// onPageFinished.
			webview.addJavascriptInterface(new InJavaScriptLocalObj(),
			 	"local_obj");

			
			
			
			webview.getSettings().setSupportZoom(true);

		 
			webview.requestFocus();
			
			webview.getSettings().setSupportZoom(true);
			
			webview.getSettings().setBuiltInZoomControls(true);
			
		
			
			
			webview.setWebChromeClient(new WebChromeClient());
			webview.loadUrl(viewUrl);

			webview.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					
				}
				@Override
				public void onReceivedError(WebView view,
						WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
				}
			 

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url == null)
						return false;
					try {
						// Links with these app schemes are handed to whatever installed app
						// handles them; any other URL stays inside this WebView.
						if (url.startsWith("weixin://")
								|| url.startsWith("alipays://")
								|| url.startsWith("mailto://")
								|| url.startsWith("tel://")
								|| url.startsWith("dianping://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
							return true;
						}
					} catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP,
											// 会导致crash)
						return true;
					}
					view.loadUrl(url);
					return true;
				}
				
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request) {
					// Same routing as the String overload above; the platform calls this overload
					// or that one depending on its API level.
					String url=request.getUrl().toString();
					if (url == null)
						return false;
					try {
						if (url.startsWith("weixin://")
								|| url.startsWith("alipays://")
								|| url.startsWith("mailto://")
								|| url.startsWith("tel://")
								|| url.startsWith("dianping://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
							return true;
						}
					} catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP,
											// 会导致crash)
						return true;
					}
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {//html加载完成后执行此回调,在这里将HTML代码给JavaObj
					super.onPageFinished(view, url);
					// Wraps the page's html innerHTML in head tags and passes it to
					// InJavaScriptLocalObj.showSource. This happens after every finished page
					// load, including pages reached later by navigation.
					view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
							+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				}
				
				
			});

		}
		
		
		
		
		
		
		/**
		 * Bridge object that page scripts call. Its showSource runs on a thread other than the UI
		 * thread, which is why the image download below can run in place and the result goes
		 * through mHandler.
		 */
		final class InJavaScriptLocalObj {
				@JavascriptInterface
				public void showSource(String html) {
					
					System.out.println("------------html="+html);
					
					if(html.indexOf("qrImgUrl")!=-1){
						//获取二维码
						int indexStart=html.indexOf("name=\"qrImgUrl\"");
						
						// When name="qrImgUrl" is not found, indexStart is -1 and this search
						// starts at 0; the check below then drops the match.
						int x=html.indexOf("value=\"", indexStart);
						if(x!=-1&&indexStart!=-1){
							x+=7;
						}
						int z=html.indexOf("\"", x);	
						
						if(indexStart==-1||x==-1||z==-1){
							
						}else{
							String urlPath=html.substring(x, z);
							Bitmap   bmp=null;
						    System.out.println("======:"+urlPath);	    
						    try {
								URL mUrl=new URL(urlPath);
								// If opening or reading the URL throws IOException, bmp stays null
								// and the QR_SHOW message is still sent.
								bmp=BitmapFactory.decodeStream(mUrl.openStream());
							} catch (IOException e) {
								e.printStackTrace();
							} 
						//handler发送消息给主线程 更新ui
				            Message msg = new Message();
				            msg.what = QR_SHOW;
				            msg.obj = bmp;
				            mHandler.sendMessage(msg);		    
				        }
					}else if(html.indexOf("错误:")!=-1){
						int x=html.indexOf("错误:");
						// The text shown runs from "错误:" up to the next tag; with no "<" after it,
						// nothing is shown.
						int y=html.indexOf("<",x);
						if(x==-1||y==-1){
							
						}else{
							String msg=html.substring(x,y);
							System.out.println("----------html——err:"+msg);
							Util.toastMsg(msg, -15000);
						}						
					}				
				}
		}
		
			
			class openUrlClick implements View.OnClickListener{
		    	  
		    	  String     mUrl;
		    	 
		    	  openUrlClick(String  url){
		    		  mUrl=url;		    		
		    	  }

				@Override
				public void onClick(View v) {
					 // Opens the same server page URL that the WebView loaded, via Util.openURL.
					 Util.openURL(v.getContext(),mUrl);
				}			  
		      }
			
			
			class quitClick implements View.OnClickListener{
		    	  
		    	  quitClick(){
		    		  
		    	  }

				@Override
				public void onClick(View v) {
					// Used by both the back button and the OK button, so both just close the
					// activity.
					PayDemoActivity.this.finish();   
				}	  
		      }
	    
		
		 
	
}

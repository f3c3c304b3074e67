/*
 * Shows one bill post passed in the launching Intent under "bean": a header with the author, text,
 * up to three pictures, like, reply and view counts and a row of viewer heads, then a paged
 * comment list with a load-more footer and an input bar for comments and replies. setupContentView
 * reads the Intent, and initViews builds the header, input, title bar and list before starting the
 * detail request (whose success chains the viewer-preview request) and the first comment page. The
 * counters likeCount, replyCount and hitCount are written back into bill, which is returned
 * through setResult(1) under DETAILS_REQ_KEY when the user leaves. onItemClick and onCmtItemClick
 * pick a reply target and set an "@member:" hint, which sendCmtMessage reads to decide between a
 * plain comment and a reply.
 */
package com.belrilix.raltafen.ui.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.adapter.CommentAdapter;
import com.belrilix.raltafen.bean.BillShowEntity;
import com.belrilix.raltafen.bean.CommentContentEntity;
import com.belrilix.raltafen.bean.H2ShowBillDetailsCmtEntity;
import com.belrilix.raltafen.bean.H2ShowBilldetailPerviewEntity;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.ImageLoader;
import com.raltafen.util.JsonUtil;
import com.raltafen.util.LogUtil;
import com.belrilix.raltafen.widget.H2ShowBillpvHeadLayout;
import com.belrilix.raltafen.widget.H2ShowBillpvHeadView;
import com.belrilix.raltafen.widget.LoadingDialog;
import com.belrilix.raltafen.widget.RequestFoorterView;
import com.belrilix.raltafen.widget.dialog.InputDialog;
import com.raltafen.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick serves the back image, the like area and the send button; onItemClick serves list rows;
 * onCmtItemClick serves nested reply rows reported by CommentAdapter.
 */
public class ShowBillDetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,CommentAdapter.OnCmtItemClickListener{
	
	/**
	 * Result extra that carries bill, with any updated counts and like flag, back to the caller on
	 * both exit paths.
	 */
	public final static  String DETAILS_REQ_KEY = "hasChange";
	/**
	 * Used both as the page size in the comment URL and in the AppUtil.getPageCount checks, so the
	 * two must agree.
	 */
	public final static  int LV_PAGER_SIZE = 20;
	
	private ImageView headImage,zanImage,levelImage;
	private TextView nameText,dateText,contentText,zanCountText,tellCountText,hitsCountText;
	private LinearLayout  imageContainer;
	private EditText inputEdit;
	private Button sendButton;
	private View headerView,footerView,zanContainer;
	private ListView listView ;
	private CommentAdapter adapter;
	private RequestFoorterView footerLayout;
	/**
	 * setContentImageData indexes this array by picture index, so a bill can show at most three
	 * pictures.
	 */
	private ImageView[] imageViews = new ImageView[3];

	/**
	 * pageIndex is 1-based and names the comment page last requested; selectedPosition is the
	 * commentList index of the comment a reply is aimed at.
	 */
	private int likeCount,replyCount,hitCount,pageIndex = 1,selectedPosition = 0;

	private LoadingDialog loadingDialog;
	
	private BillShowEntity bill;
	
	/**
	 * Null means the next send is a plain comment. The click handlers replace it, and cancelling
	 * or a failed submit clears it.
	 */
	private CommentContentEntity replyTarget;
	
	/**
	 * Shared with CommentAdapter: loadComments appends pages to it and a successful submit may
	 * trim its tail before reloading.
	 */
	private List<H2ShowBillDetailsCmtEntity> commentList = new ArrayList<H2ShowBillDetailsCmtEntity>();
	
	@Override
	protected void setupContentView(Bundle savedInstanceState) {
		setContentView(R.layout.h2_shared_detais_layout);
		// Clears the window background so only the layout's own backgrounds are drawn.
		getWindow().setBackgroundDrawable(null);
		loadingDialog = new LoadingDialog(this, getResources()
				.getString(R.string.common_loding_string));
		// The dialog stays up until setFooterViewState dismisses it after the first comment
		// response, success or error.
		loadingDialog.show();
		// Fills bill and the three counters that the header, request URLs and result all read
		// later.
		readIntent();
		// After 3000 ms, a logged-in user whose member name is null or empty is asked for a
		// nickname. Posting on the content view runs the check on the UI thread.
		getWindow().getDecorView().findViewById(android.R.id.content).postDelayed(new Runnable() {
			@Override
			public void run() {
			try {
				// A null member is mapped to "" so that one isEmpty test covers both the null and
				// the empty case.
				if (bill != null
						&& RaltaFenApplication.getCurrentUser() != null
						&& TextUtils.isEmpty(RaltaFenApplication
								.getCurrentUser().getMember() == null ? ""
								: RaltaFenApplication.getCurrentUser()
										.getMember())) {
					showNicknameDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		} , 3000);
	}
	
	@Override
	protected void initViews() {
		try {
			initHeader();
			bindData();
			initInput();
			setupTitleBar();
			loadDetail();
			setupListView();
			loadComments();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupTitleBar() {
		ImageView backBtn = (ImageView) findViewById(R.id.actionbar_back_image);
		TextView titleText = (TextView) findViewById(R.id.actionbar_title_center_text);
		backBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("动态详情");
		backBtn.requestFocus();
		backBtn.setOnClickListener(this);
	}

	private void setupListView() {
		listView = (ListView)findViewById(R.id.h2_shared_details_lv);
		listView.setSelectionFromTop(0, 0);
		// Header and footer are added before setAdapter, which older ListView versions require.
		// Row 0 is therefore the header, comment i sits at row i + 1 and the footer at row
		// commentList.size() + 1.
		listView.addHeaderView(headerView);
		adapter = new CommentAdapter(commentList,this);
		footerLayout = new RequestFoorterView(this);
		listView.addFooterView(footerLayout);
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(adapter);
		listView.setSelectionAfterHeaderView();
		listView.setOnItemClickListener(this);
		adapter.setListener(this);
	}

	/**
	 * Fetches page pageIndex and appends its entries. It then scrolls to row oldSize, which is the
	 * last comment held before the load because row 0 is the header: with 20 held, row 20 is
	 * commentList[19].
	 */
	private void loadComments() {
		String url = ApiUrls.billCommentListUrl(bill.getBid(), pageIndex, LV_PAGER_SIZE);
		OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
			@Override
			public void onResponse(String res, int id) {
				handleComments(res,id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				setFooterViewState(true);
			}
			
			public void handleComments(String res, int id) {
				int oldSize;
				try {
					oldSize = commentList.size();
					JSONObject jo = new JSONObject(res);
					// Success is errcode 0 or errmsg "ok". A missing field throws JSONException,
					// which the catch swallows, leaving the dialog and footer unchanged.
					if (jo.getInt("errcode") == 0 || jo.getString("errmsg").equalsIgnoreCase("ok")) {
						JSONArray clist = jo.getJSONArray("clist");
						for (int i = 0; i < clist.length(); i++) {
							JSONObject json = clist.getJSONObject(i);
							H2ShowBillDetailsCmtEntity entity = new H2ShowBillDetailsCmtEntity();
							entity.fromJson(json);
							commentList.add(entity);
						}
						setFooterViewState(false);
						adapter.notifyDataSetChanged();
						// The 200 ms delay lets the list apply the refreshed adapter data before
						// the selection is set.
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(oldSize);
							}
						} , 200);
					}else{
						setFooterViewState(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}
	
	/**
	 * Always dismisses the loading dialog. An empty list, whether after an error or not, swaps
	 * footerLayout for the empty-state footerView, and performSubmitMessageData reverses that swap
	 * when the first comment arrives. Otherwise an error only shows a toast. Success sets state -1
	 * when AppUtil.getPageCount returns the current pageIndex and 0 otherwise, which is the same
	 * comparison onItemClick uses before requesting another page.
	 */
	public void setFooterViewState(boolean isError){
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (commentList.size() > 0) {
			if (isError) {
				ToastUtils.showShort("加载数据失败");
			} else {
				if (AppUtil.getPageCount(commentList, pageIndex,
						LV_PAGER_SIZE) == pageIndex) {
					footerLayout.setState(-1);
				} else {
					footerLayout.setState(0);
				}
			}

		} else {// 空布局
			listView.removeFooterView(footerLayout);
			listView.addFooterView(footerView);
		}
	}
	
	/**
	 * The uid parameter is the current user's token, or "" when nobody is logged in. The only
	 * visible use of the response is to start loadPreview once it returns a non-empty "id".
	 * Network errors are ignored.
	 */
	private void loadDetail() throws Exception {
		String uid = "";
		if(RaltaFenApplication.getCurrentUser() != null){
			uid = RaltaFenApplication.getCurrentUser().getToken();
		}
		String url = ApiUrls.billDetailUrl(bill.getBid(),uid);
		OkHttpUtils.get().url(url).tag(this).build().execute(new StringCallback() {
			@Override
			public void onResponse(String res, int id) {
				handleDetail(res,id);
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {

			}
			
			public void handleDetail(String res, int id) {
				try {
					JSONObject jo = new JSONObject(res);
					if (jo.getInt("errcode") == 0
							|| jo.getString("errmsg").equalsIgnoreCase("ok")) {
						JSONObject json = jo.getJSONObject("res");
						// getString throws if "id" is absent; the catch then skips the preview
						// request.
						String billId = json.getString("id");
						if (!TextUtils.isEmpty(billId)) {
							loadPreview();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Requests the viewer list for this bill and passes at most the first five entries, with the
	 * "nums" total, to showPreviewHeads. For example, 8 entries in clist give 5 heads, and 3
	 * entries give 3.
	 */
	private void loadPreview() throws Exception {
		final H2ShowBillpvHeadLayout headLayout = (H2ShowBillpvHeadLayout) headerView
				.findViewById(R.id.h2_shared_details_perview);
		final LinearLayout linearLayout = (LinearLayout) headerView
				.findViewById(R.id.h2_shared_details_perview_container);
		OkHttpUtils.get().tag(this).url(ApiUrls.viewListUrl(bill.getBid(), "2")).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String res, int id) {
						handlePreview(res,id);
					}
					
					@Override
					public void onError(Call call, Exception e, int id) {
						// On failure the preview container is hidden if it is showing.
						if (linearLayout.getVisibility() == View.VISIBLE) {
							linearLayout.setVisibility(View.GONE);
						}
					}
					
					public void handlePreview(String res, int id) {
						try {
							JSONObject jo = new JSONObject(res);
							if (jo.getInt("errcode") == 0
									|| jo.getString("errmsg").equalsIgnoreCase(
											"ok")) {
								List<H2ShowBilldetailPerviewEntity> liList = new ArrayList<H2ShowBilldetailPerviewEntity>();
								int total = Integer.parseInt(jo.getString("nums"));
								JSONArray clist = jo.getJSONArray("clist");
								int maxNum = 5;
								if (clist.length() < 5) {
									maxNum = clist.length();
								}
								for (int i = 0; i < maxNum; i++) {
									JSONObject json = clist.getJSONObject(i);
									H2ShowBilldetailPerviewEntity entity = new H2ShowBilldetailPerviewEntity();
									entity.fromJson(json);
									liList.add(entity);
								}
								showPreviewHeads(liList, total, linearLayout,
										headLayout);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}} );
	}
	
	/**
	 * Does nothing for an empty list, leaving the container as the layout set it. Otherwise it
	 * appends one head per entry, with a picture and a masked name, and after the last one a label
	 * with the total: 5 heads and nums 37 end with "等 37 人看过". Views are appended rather than
	 * replaced, so each call adds another set.
	 */
	private void showPreviewHeads(List<H2ShowBilldetailPerviewEntity> list,
			int total, LinearLayout linearLayout,
			H2ShowBillpvHeadLayout headLayout) {
		if (list.size() > 0) {
			if (linearLayout.getVisibility() == View.GONE) {
				linearLayout.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < list.size(); i++) {
				H2ShowBillpvHeadView headLayoutChild = new H2ShowBillpvHeadView(
						context);
				ImageLoader.getInstance().displayPreviewImage(context, list.get(i).pic,
						headLayoutChild.getImageView());
				headLayoutChild.getTextView().setText(
						AppUtil.maskName(list.get(i).member));
				headLayout.addView(headLayoutChild);
				if (i == list.size() - 1) {
					TextView textView = new TextView(context);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(getResources().getColor(
							R.color.common_text_color2));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							getResources().getDimensionPixelSize(
									R.dimen.dp_px_80));
					params.setMargins(5, 0, 0, 0);
					textView.setLayoutParams(params);
					textView.setText("等 " + total + " 人看过");
					headLayout.addView(textView);
				}

			}
			headLayout.requestLayout();
		}
	}
	
	/**
	 * Inflates the header and the empty-state footer and sets the badge icons from bill. The top
	 * icon shows only when top equals "1". Certification "0" hides the certified icon and shows
	 * the level icon from AppUtil.getShareLevelIcon, where 0 means no icon. Any other value shows
	 * the certified icon and leaves the level image as laid out.
	 */
	private void initHeader() {
		footerView = LayoutInflater.from(this).inflate(R.layout.h2_shared_detais_header_footer_layout, null,false);
		headerView = LayoutInflater.from(this).inflate(R.layout.h2_shared_detais_header_layout, null,false);
		headImage = (ImageView)headerView.findViewById(R.id.h2_shared_details_head);
		levelImage = (ImageView)headerView.findViewById(R.id.h2_shared_details_level);
		nameText = (TextView)headerView.findViewById(R.id.h2_shared_details_name);
		contentText = (TextView)headerView.findViewById(R.id.h2_shared_details_content);
		imageContainer = (LinearLayout)headerView.findViewById(R.id.h2_shared_details_image_container);
		zanImage = (ImageView)headerView.findViewById(R.id.h2_shared_details_zan);
		zanCountText = (TextView)headerView.findViewById(R.id.h2_shared_details_zancount);
		tellCountText = (TextView)headerView.findViewById(R.id.h2_shared_details_tellcount);
		hitsCountText = (TextView)headerView.findViewById(R.id.h2_shared_details_hitscount);
		imageViews[0] = (ImageView)headerView.findViewById(R.id.h2_shared_details_image1);
		imageViews[1] = (ImageView)headerView.findViewById(R.id.h2_shared_details_image2);
		imageViews[2] = (ImageView)headerView.findViewById(R.id.h2_shared_details_image3);
		dateText = (TextView)headerView.findViewById(R.id.h2_shared_details_date);
		zanContainer = headerView.findViewById(R.id.h2_shared_details_zan_container);
		zanContainer.setOnClickListener(this);
		ImageView renzhengIcon = (ImageView) headerView.findViewById(R.id.h2_shared_details_renzheng);
		ImageView topIcon = (ImageView) headerView.findViewById(R.id.h2_shared_details_top);
		if(TextUtils.isEmpty(bill.getTop()) || !bill.getTop().equals("1")){
			if(topIcon.getVisibility() == View.VISIBLE){
				topIcon.setVisibility(View.GONE);
			}
		}else{
			if (topIcon.getVisibility() == View.GONE) {
				topIcon.setVisibility(View.VISIBLE);
			}
		}
		if(bill.getCertification().equals("0")){
			if(renzhengIcon.getVisibility() == View.VISIBLE){
				renzhengIcon.setVisibility(View.GONE);
			}
			int imgRes = 0;
			if(TextUtils.isEmpty(bill.getLevel())){
				imgRes = 0;
			}else{
				imgRes = AppUtil.getShareLevelIcon(bill.getLevel());
			}
			if(imgRes == 0){
			    levelImage.setVisibility(View.GONE);
			}else{
				levelImage.setVisibility(View.VISIBLE);
				levelImage.setImageResource(imgRes);
			}
		}else{
			if (renzhengIcon.getVisibility() == View.GONE) {
				renzhengIcon.setVisibility(View.VISIBLE);
			}	
		}
		// An empty iflike leaves the layout's default image; "0" shows the unliked image; any
		// other value counts as already liked.
		if(!TextUtils.isEmpty(bill.getIflike())){
			if(bill.getIflike().equals("0")){
				zanImage.setImageResource(R.mipmap.h2_shared_zan_nomal);
			}else{
				zanImage.setImageResource(R.mipmap.h2_shared_zan_selet);
				// This must come after setOnClickListener at the top, because setting a listener
				// makes the view clickable again; disabling it blocks a second like.
				zanContainer.setClickable(false);
			}
		}
	}
	
    /**
     * The watcher switches the send button label between 发送 and 取消, and onClick reads that label
     * to choose between sending and cancelling.
     */
    private void initInput() {
    	sendButton = (Button)findViewById(R.id.h2_shared_details_send);
    	inputEdit = (EditText)findViewById(R.id.h2_shared_details_input);
    	sendButton.setOnClickListener(this);
    	inputEdit.addTextChangedListener(new InputTextWatcher());
	}
	
	/**
	 * Shows the counts that readIntent parsed. The view count is shown and written back one
	 * higher: hits "41" displays 42 and sets bill's hits to "42", so the caller receives the
	 * incremented value.
	 */
	private void bindData() throws Exception {
		if(bill == null){
			LogUtil.logErrorWithTag(getClass().getSimpleName(), "intent获取不了数据！");
			return;
		}
		ImageLoader.getInstance().displayImage(this,bill.getUpic(), headImage);
		dateText.setText(AppUtil.formatRelativeTime(bill.getAddtime()));
		nameText.setText(bill.getMember()==null?"  ":bill.getMember());
		contentText.setText(bill.getText()==null?"  ":bill.getText());
		zanCountText.setText(""+likeCount);
		tellCountText.setText(""+replyCount);
		int hits = hitCount + 1;
		bill.setHits(""+hits);
		hitsCountText.setText(""+hits);
		setContentImageData();
	}
	
	/**
	 * Hides the image row when there are no pictures. Otherwise it sets the row width to half the
	 * screen width (1080 px gives 540) and fills one view per picture, showing a placeholder until
	 * the loader replaces it. Tapping any picture opens ImageZoomActivity with the whole picture
	 * list, so the list must be Serializable at runtime.
	 */
	public void setContentImageData(){
	 int count = bill.getPic()==null ? 0 : bill.getPic().size();
	  if(count == 0){
		  imageContainer.setVisibility(View.GONE);
	  }else{
		  imageContainer.setVisibility(View.VISIBLE);
		  DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  int lp = dm.widthPixels/2;
		  imageContainer.getLayoutParams().width = lp;
		  for(int i = 0 ; i < count ; i++){
			  imageViews[i].setVisibility(View.VISIBLE);
			  imageViews[i].setImageResource(R.mipmap.h2_showbill_nodata);
			  ImageLoader.getInstance().displayImage(this,(String)bill.getPic().get(i), imageViews[i]);
			  imageViews[i].setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShowBillDetailsActivity.this, ImageZoomActivity.class);
						intent.putExtra("picuri",(Serializable)bill.getPic());
						startActivity(intent);
						overridePendingTransition(R.anim.showbill_zoomimage_zoomin, 0);
					}
					
				});
		  }
	  }	  
  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, returns bill under result code 1, the
		// same as the title bar back image. Held-key repeats and other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra(DETAILS_REQ_KEY, bill);
			setResult(1, intent);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Parsing stops at the first failure and the catch keeps what was already set: a null replies
	 * value leaves likeCount parsed and replyCount and hitCount at 0.
	 */
	private void readIntent() {
		try {
			bill = (BillShowEntity) getIntent().getSerializableExtra("bean");
			if(bill != null){
				likeCount = Integer.parseInt(bill.getLikes());
				replyCount = Integer.parseInt(bill.getReplies());
				hitCount = Integer.parseInt(bill.getHits());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onConfirm closes the dialog whether or not updateNickname accepts the name.
	 */
	private void showNicknameDialog(){
		final InputDialog dialog = new InputDialog(this);
		dialog.show();
		dialog.setInputListener(new InputDialog.InputListener() {
			@Override
			public void onConfirm(String nickName) {
					updateNickname(nickName);
					dialog.cancel();
			}

			@Override
			public void onCancel() {
				dialog.cancel();
			}
		});
	}

	/**
	 * An empty name is ignored silently and a name containing "*" is rejected with a toast. The
	 * request body is {"nickname": name}, with the token in the URL. errcode 0 updates the
	 * in-memory user and saves it under "infokey". 15052 shows the same success toast without
	 * touching the local user, and any other code shows the failure toast.
	 */
	private void updateNickname(final String nickName) {
		if (TextUtils.isEmpty(nickName)) {
			return;
		}
		if (nickName.contains("*")) {
			ToastUtils.showShort("不能包含*号");
			return;
		}
		// The prompt only opens when a current user exists, so getCurrentUser is expected to be
		// non-null here.
		String url = ApiUrls.saveNicknameUrl(RaltaFenApplication.getCurrentUser().getToken());
		JSONObject json = new JSONObject();
		try {
			json.put("nickname", nickName);
			OkHttpUtils
					.postString()
					.url(url)
					.content(json.toString())
					.mediaType(
							MediaType.parse("application/json; charset=utf-8"))
					.build().execute(new StringCallback() {
						@Override
						public void onResponse(String res, int id) {
							handleNickname(res,id);
						}
						
						@Override
						public void onError(Call call, Exception e, int id) {
							ToastUtils.showShort("网络链接失败");
						}
						
						public void handleNickname(String response, int id) {
							try {
								JSONObject jo = new JSONObject(response);
								String errcode = jo.getString("errcode");
								switch (Integer.parseInt(errcode)) {
								case 0:
									RaltaFenApplication.getCurrentUser()
											.setMember(nickName);
									AppUtil.saveObject(
											RaltaFenApplication.getCurrentUser(),
											"infokey");
									ToastUtils.showShort("修改昵称成功");
									break;
								case 15052:
									ToastUtils.showShort("修改昵称成功");
									break;
								default:
									ToastUtils.showShort("修改昵称失败");
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * content is the itemid/model JSON built in onClick. errcode 0 raises likeCount, switches the
	 * icon, writes iflike "1" and the new like count into bill, and disables the like area. 35010
	 * only shows the already-liked toast, with no state change.
	 */
	private void likeBill(String content) {
		String url = ApiUrls.likeAddUrl(RaltaFenApplication.getCurrentUser().getToken());
		OkHttpUtils.postString().url(url).content(content).tag(this)
				.build().execute(new StringCallback() {
					@Override
					public void onResponse(String res, int id) {
					  handleLike(res,id);
					}
					
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils.showShort("点赞失败");
					}
					
					public void handleLike(String response, int id) {
						try {
							JSONObject jo = new JSONObject(response);
							int errcode = jo.getInt("errcode");
							if(errcode == 0){
								ToastUtils.showShort("点赞成功");
								++likeCount;
								zanCountText.setText(""+likeCount);
								zanImage.setImageResource(R.mipmap.h2_shared_zan_selet);
								bill.setIflike("1");
								bill.setLikes(""+likeCount);
								zanContainer.setClickable(false);
							}else if(35010 == errcode){
								ToastUtils.showShort("你已经点过赞咯!");
							}else{
								ToastUtils.showShort("点赞失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}} );
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int pos, long id) {
		// selectedPosition is a commentList index (as onCmtItemClick sets it): row pos is pos - 1.
		try {
			if(pos == commentList.size() + 1){
				// Shows footer state 1 first, then either advances pageIndex and loads the page
				// that AppUtil.getPageCount returns, or, when that equals the current page, sets
				// state 8.
				footerLayout.setState(1);
				int pageindex = AppUtil.getPageCount(commentList, pageIndex, LV_PAGER_SIZE);
				if(pageindex != pageIndex){
					pageIndex = pageindex;
					loadComments();
				}else{
					footerLayout.setState(8);
				}
			}else{
				if(commentList.size() >= 1){
					// Row 0 is the header, so tapping it makes pos - 1 equal to -1; get then
					// throws and the catch ignores the tap.
					H2ShowBillDetailsCmtEntity entitys = commentList.get(pos - 1);
					selectedPosition = pos - 1;
					inputEdit.setHint("@"+entitys.member+":");
					// A top-level comment target carries the comment id and receiver but no
					// message id, unlike the one built in onCmtItemClick.
					replyTarget = null;
					replyTarget = new CommentContentEntity();
					replyTarget.setCommentId(entitys.id);
					replyTarget.setReceiverId(entitys.uid);
					replyTarget.setReceiverMember(entitys.member);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCmtItemClick(H2ShowBillDetailsCmtEntity entitys,int group,int child) {
		selectedPosition = group;
		try {
			// If child is out of range this throws before replyTarget is replaced, leaving only
			// selectedPosition changed.
			inputEdit.setHint("@"+entitys.messages.get(child).sendMember+":");
			replyTarget = null;
			replyTarget = new CommentContentEntity();
			replyTarget.setCommentId(entitys.messages.get(child).comment_id);
			replyTarget.setReceiverId(entitys.messages.get(child).send_id);
			replyTarget.setReceiverMember(entitys.messages.get(child).sendMember);
			replyTarget.setMessageId(entitys.messages.get(child).message_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.h2_shared_details_zan_container:
			// A like needs a user with a non-null token; otherwise only the login toast is shown.
			if (RaltaFenApplication.getCurrentUser() == null
					|| RaltaFenApplication.getCurrentUser().getToken() == null) {
				ToastUtils.showShort("请先登录账户");
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("itemid", bill.getBid());
					json.put("model", "showbill");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				likeBill(json.toString());
			}
			break;
		case R.id.h2_shared_details_send:
			// The button only sends when its label is 发送; otherwise the same tap drops the reply
			// target, restores the default hint and hides the keyboard.
			if (sendButton.getText().toString().trim().equals("发送")) {
				try {
					sendCmtMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if (replyTarget != null) {
					replyTarget = null;
				}
				inputEdit.setHint("说点什么吧");
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
			}
			break;
		case R.id.actionbar_back_image:
			Intent intent = new Intent();
			intent.putExtra(DETAILS_REQ_KEY, bill);
			setResult(1, intent);
			finish();
			break;
		}
	}
	
	/**
	 * Without a user, the input is cleared and nothing is sent. A reply is recognised by a hint
	 * starting with "@", which only the row click handlers set. The reply fields are copied only
	 * when replyTarget is also set, so a reply hint without a target sends a plain comment.
	 */
	public void sendCmtMessage() throws Exception{
		if (RaltaFenApplication.getCurrentUser() == null) {
			ToastUtils.showShort("请先登录账户");
			inputEdit.setText("");
			return;
		}
		String inputString = inputEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(inputString) || !inputString.equals("")){
			boolean isReply = inputEdit.getHint().toString().trim().substring(0,1).equals("@")?true:false;
			CommentContentEntity contentEntity = null;
			try {
				contentEntity = new CommentContentEntity();
				contentEntity.setItemid(bill.getBid());
				contentEntity.setInfo(inputString);
				contentEntity.setModel("showbill");
				if(isReply && replyTarget != null){
					contentEntity.setCommentId(replyTarget.getCommentId());
					contentEntity.setMessageId(replyTarget.getMessageId());
					contentEntity.setReceiverId(replyTarget.getReceiverId());
					contentEntity.setReceiverMember(replyTarget.getReceiverMember());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// JsonUtil.toJson turns the entity into the request body that performSubmitMessageData
			// posts.
			performSubmitMessageData(JsonUtil.toJson(contentEntity),isReply);
		} else {
			ToastUtils.showShort("请输入内容!");
			inputEdit.setText("");
		}
	}
	
	/**
	 * On failure the typed text is kept, but the reply target and hint are reset, the keyboard is
	 * hidden and the button reads 取消. On success the input is cleared, replyCount rises and is
	 * written into bill, and the list is refreshed.
	 */
	public void performSubmitMessageData(String entityJSON,final boolean isReply) {
		String url = ApiUrls.commentNewUrl(RaltaFenApplication.getCurrentUser().getToken());
		OkHttpUtils.postString().content(entityJSON).url(url).tag(this).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String res, int id) {
						handleSubmit(res,id);
					}
					
					@Override
					public void onError(Call call, Exception e, int id) {
						replyTarget = null;
						inputEdit.setHint("说点什么吧");
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								sendButton.getWindowToken(), 0);
						sendButton.setText("取消");
						ToastUtils.showShort("评论失败");
					}
					
					public void handleSubmit(String response, int id) {
						try {
							JSONObject jo = new JSONObject(response);
							int errcode = jo.getInt("errcode");
							if (errcode == 0) {
								sendButton.setText("取消");
								inputEdit.setText("");
								inputEdit.setHint("说点什么吧");
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										sendButton.getWindowToken(), 0);
								++replyCount;
								tellCountText
										.setText("" + replyCount);
								bill.setReplies(""+replyCount);
								int oldSize = commentList.size();
								// Only a reply reads the selected comment; a plain comment may be the first one.
								int messagesSize = isReply && commentList.get(selectedPosition).messages != null ? commentList
										.get(selectedPosition).messages.size() : 0;
								// A reply to a comment that already holds three or more messages
								// is passed to adapter.loadMoreReplies with that comment's id and
								// messages; replies to shorter threads use the reload path below.
								if (isReply && messagesSize >= 3) {
									adapter.loadMoreReplies(
											commentList.get(selectedPosition).id,
											commentList.get(selectedPosition).messages,
											true);
								} else {
									// Drops the last tx comments (indices fx to oldSize - 1) and
									// refetches the current page so it comes back including the
									// new comment. With oldSize 45 and tx 5, indices 44 down to 40
									// go and 40 remain. When tx is 0 (full pages), nothing is
									// removed or reloaded.
									int tx = AppUtil.cycleIndex(oldSize);
									int fx = oldSize - tx;
									// An empty list also reloads, so the first comment shows.
									if (tx != 0 || oldSize == 0) {
										// setFooterViewState put footerView in place when the list
										// was empty; removeFooterView returns true only if it was
										// attached, so footerLayout comes back just once.
										if (oldSize == 0 && listView.removeFooterView(footerView)) {
											listView.addFooterView(footerLayout);
										}
										// Removes from the end backwards so each remaining index
										// stays valid while the tail is removed.
										for (int i = oldSize - 1; i >= fx; i--) {
											commentList.remove(i);
										}
										// pageIndex is unchanged, so the same page is requested
										// again and appended after the kept entries.
										loadComments();
									}

								}
								ToastUtils
										.showShort("评论成功");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}});
	}

	/**
	 * Only onTextChanged acts: any text makes the label 发送 and empty text makes it 取消, including
	 * the setText("") calls made elsewhere in this class.
	 */
	class InputTextWatcher implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length() > 0){
				sendButton.setText("发送");
			}else{
				sendButton.setText("取消");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}	
	}
	
	@Override
	protected void onDestroy() {
		// Cancels every request tagged with this activity before the activity is destroyed.
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}

}

/*
 * Shows a transparent-styled dialog for finding and picking an access point. show(int) switches
 * which of four state panels is visible and sets the matching title, initAPListView fills the
 * list, and tapping a row records the chosen entry in currentChooseAP. The OK button and both
 * rediscover buttons hide the dialog and then forward the click to whatever listener the owner
 * registered, while cancel only hides it. All views are looked up in onCreate, and Dialog.show
 * runs onCreate on the first show, so show(int) must be called before initAPListView touches the
 * list.
 */
package cn.evledex.mmassistantpicker.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.mmassistantpicker.R;

import java.util.Arrays;
import java.util.List;

/**
 * The dialog is its own click listener for all four buttons, so hiding and dispatch happen in one
 * place.
 */
public class ConnectDialog extends Dialog implements View.OnClickListener {

	/**成员变量**/
	public static final String TAG = "ConnectDialog";
	private ListView ap_list_view;// AP列表
	private FrameLayout frame_layout;// 布局
	private Button btn_ok;// 确认
	private Button btn_cancel;// 取消
	private Button btn_rediscover_else;
	private Button btn_rediscover;// 重新查找
	private TextView dialog_title;// 标题
	/**
	 * Owner-supplied callbacks, each of which may be null; in that case the matching button just
	 * hides the dialog.
	 */
	private View.OnClickListener onOkListener;// 确定
	private View.OnClickListener onRediscoverElseListener;
	private View.OnClickListener onRediscoverListener;// 重新查找
	
	// 查找状态
	// AP列表显示状态
	private View view_discover_ap;// 正在查找AP
	private View view_choose_ap;// 列表中选择AP
	private View view_no_discover;// 提示没有找到
	private View view_connecting;// 连接到此wifi
	
	/**
	 * Holds the raw list string, including any text before '@', not the shortened text shown in
	 * the row. It stays null until a row is chosen or a one-item list is loaded, and it is not
	 * reset when a new list is set.
	 */
	private String currentChooseAP;// 当前选择的AP
	
	/**构造函数**/
	public ConnectDialog(Context context) {
		super(context, R.style.TransparentDialog);
	}
	
	/**生命周期**/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_dialog);// 查看连接助手布局
		// 初始化布局
		frame_layout = (FrameLayout)findViewById(R.id.frame_layout);
		dialog_title = (TextView)findViewById(R.id.dialog_title);
		view_discover_ap = findViewById(R.id.view_discover_ap);
		view_choose_ap = findViewById(R.id.view_choose_ap);
		view_no_discover = findViewById(R.id.view_no_discover);
		view_connecting = findViewById(R.id.view_connecting);
		
		ap_list_view = (ListView)findViewById(R.id.ap_list_view);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_rediscover_else = (Button)findViewById(R.id.btn_rediscover_else);
		btn_rediscover = (Button)findViewById(R.id.btn_rediscover);
		
		// Cancel has no case in onClick, so it falls to default and only hides the dialog.
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_rediscover_else.setOnClickListener(this);
		btn_rediscover.setOnClickListener(this);
		
		// 监听选中AP
		ap_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Casts the list's current adapter, so the list must have been filled through
				// initAPListView before rows can be clicked.
				APListAdapter apListAdapter = (APListAdapter) ap_list_view.getAdapter();
				apListAdapter.chooseAP(position);// 选择AP
			}
		});
	}
	
	public void setOnOkListener(View.OnClickListener onOkListener) {
		this.onOkListener = onOkListener;
	}
	
	public void setOnRediscoverListener(View.OnClickListener onRediscoverListener) {
		this.onRediscoverListener = onRediscoverListener;
	}
	
	public void setOnRediscoverElseListener(View.OnClickListener onRediscoverElseListener) {
		this.onRediscoverElseListener = onRediscoverElseListener;
	}
	
	public String getCurrentChooseAP() {
		return currentChooseAP;
	}
	
	// 实现点击
	public void onClick(View v) {
		// Hiding first means every button closes the dialog even when no listener is set; hide
		// keeps the dialog object, so show can bring it back.
		hide();// 隐藏
		switch(v.getId()) {
		case R.id.btn_ok:
			if(onOkListener != null)
				onOkListener.onClick(v);
			break;
		case R.id.btn_rediscover_else:
			if(onRediscoverElseListener != null)
				onRediscoverElseListener.onClick(v);
			break;
		case R.id.btn_rediscover:
			if(onRediscoverListener != null)
				onRediscoverListener.onClick(v);
			break;
		default:
			break;
		}
	}

	// 布局或视图的切换
	public void show(final int resID) {
		// Calling show first also triggers onCreate on the first call, so the panel fields below
		// are non-null by the time they are used.
		show();
		// Every panel is hidden first, so only the one named by resID ends up visible.
		List<View> views = Arrays.asList(view_discover_ap, view_choose_ap, view_connecting, view_no_discover);
		for(View view : views) {
			view.setVisibility(View.GONE);// 默认隐藏
		}
		switch(resID) {
		case R.id.view_discover_ap:
			dialog_title.setText(getContext().getResources().getString(R.string.discovering_ap));
			break;
		case R.id.view_connecting:
			dialog_title.setText(getContext().getResources().getString(R.string.connecting_assist));
			break;
		case R.id.view_choose_ap:
			dialog_title.setText(getContext().getResources().getString(R.string.choose_ap));
			break;
		case R.id.view_no_discover:
			dialog_title.setText(getContext().getResources().getString(R.string.no_discover));
			break;
		default:
				break;
		}
		// An id outside the four cases leaves the title unchanged but still makes that view
		// visible, so resID must name a view in this layout.
		findViewById(resID).setVisibility(View.VISIBLE);
	}
	
	// 初始化AP列表
	public void initAPListView(List<String> apList) {
		// Must run after the dialog has been shown once, because ap_list_view is only assigned in
		// onCreate. A fresh adapter starts with no row marked unless the list has exactly one
		// entry.
		ap_list_view.setAdapter(new APListAdapter(apList));
	}
	
	/**内部类**/
	// AP列表
	class APListAdapter extends BaseAdapter {
		List<String> apList;
		/**
		 * -1 means no row is marked; otherwise this is the index of the marked row.
		 */
		int chooseMark = -1;// 选中标志
		LayoutInflater inflater;// 布局填充
		
		APListAdapter(List<String> apList) {
			this.apList = apList;
			// A single candidate is chosen automatically, so OK can be used without a tap.
			if(apList.size() == 1) {
				chooseMark = 0;
				currentChooseAP = apList.get(0);
			}
			inflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public int getCount() {
			return apList.size();
		}

		@Override
		public Object getItem(int position) {
			return apList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null) {
				// Inflates with a null parent; the holder caches the two child views so that
				// recycled rows skip findViewById.
				convertView = inflater.inflate(R.layout.ap_list_item, null);
				holder = new ViewHolder();
				holder.mark = (ImageView)convertView.findViewById(R.id.mark);// 加载图片
				holder.text = (TextView)convertView.findViewById(R.id.text);// 文本
				convertView.setTag(holder);// 调用setTag()方法，保存ViewHolder以便复用
			}else {
				holder = (ViewHolder)convertView.getTag();// 调用getTag()方法，取出之前的ViewHolder
			}
			
			// 加载数据
			String ap = apList.get(position);
			// Shows only the text after the first '@', so 'a@Home' becomes 'Home'. With no '@',
			// indexOf gives -1 and substring(0) keeps the whole string.
			ap = ap.substring(ap.indexOf("@") + 1);
			holder.text.setText(ap);
			
			// Recycled rows are always reset to one image or the other, so a mark from an earlier
			// position does not linger.
			if(chooseMark == position) {
				holder.mark.setImageResource(R.drawable.choose_1_on);
			}else {
				holder.mark.setImageResource(R.drawable.choose_1);
			}
			
			return convertView;
		}
		
		// 选择AP
		public void chooseAP(int position) {
			// Tapping the already-marked row does nothing. Otherwise the mark moves and
			// notifyDataSetChanged redraws the image of every visible row.
			if(position != chooseMark) {
				chooseMark = position;
				currentChooseAP = apList.get(position);
				notifyDataSetChanged();// 数据更新
			}
		}
		
		 /**
	     * 每一个控件中会保存一个此类，此类中的内容都是此控件中用到的。数据处理完成以后，再放到控件的Tag中。
	     */
		class ViewHolder {
			ImageView mark;
			TextView text;
		}
		
	}
	
}

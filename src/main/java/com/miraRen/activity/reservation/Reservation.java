/*
 * Screen for booking a driver in advance: the user fills in a start address, a destination, a
 * booking time and a number of drivers, then places the order either as "一键下单" or as "自主选择".
 * Address fields are filled by typing, by a place-search or suggestion screen whose result returns
 * through onActivityResult, by speech recognition, or from saved addresses. Placing an order
 * starts a background request, shows a popup and then polls the order status every 2 seconds.
 * Results arrive as numbered messages in MsgHandler, which drives every later step: polling,
 * cancelling, confirming with drivers, playing the alert sound and leaving for another screen.
 */
package com.miraRen.activity.reservation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.miraRen.R;
import com.miraRen.activity.base.BaseActivity;
import com.miraRen.activity.main.MainActivity;
import com.miraRen.activity.mypoi.Mypoilist;
import com.miraRen.activity.orderOnline.SelectPosition;
import com.miraRen.activity.searchDriver.SearchDriver;
import com.miraRen.activity.searchDriverNear.SearchDriverNear;
import com.miraRen.activity.suggestion.Suggestion;
import com.miraRen.activity.usedAdress.Usedadress;
import com.miraRen.application.App;
import com.miraRen.thread.ThreadMakeSure;
import com.miraRen.thread.ThreadOrderCancel;
import com.miraRen.thread.ThreadOrderStatus;
import com.miraRen.thread.ThreadSendOrderOnlineRegisted;
import com.miraRen.util.Tools;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ShowToast")
public class Reservation extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * These views and flags are static, so other code can read or set them as
	 * Reservation.startAdress, Reservation.toPoi and so on; each new instance overwrites the view
	 * references in init.
	 */
	public static TextView peoleCount = null; // 预约人数（一键下单）
	public static EditText startAdress = null; // 起点
	public static EditText endAdress = null; // 终点
	public static EditText time = null; // 时间
	/**
	 * Set only from a request-102 result, and trimmed there, with a missing geopoint stored as an
	 * empty string.
	 */
	public static String stringTableEditLongitudeLatitude = null; // 暂存出发地的端点坐标
	/**
	 * timeOut creates the timer, and its task decrements mForOrderTime once a second; MsgHandler
	 * seeds the count from app.getScd() just before starting it.
	 */
	public static Timer mTimer = null;
	public static int mForOrderTime = 0;
	/**
	 * When true, the next text change in the destination field (or, for toPoi, the start field)
	 * opens the search screen with the typed text; when false, that one change is skipped and the
	 * flag is set back to true.
	 */
	public static boolean toLine = true;
	public static boolean toPoi = true;
	/**
	 * Checked in onResume: a set flag clears its address field once and is then reset.
	 */
	public static boolean forClearEnd = false;
	public static boolean forClearStart = false;

	private RadioGroup checkpeoplecount = null; // 选择预约人数的单选
	private RadioButton radio1 = null; // 预约一人
	private Button back = null; // 返回
	private Button voiceStartadress = null; // 语音输入预约起点
	private Button voiceEndadress = null; // 语音输入预约终点
	private Button timeSetting = null; // 设置预约时间
	private View viewTimePicker = null; // 预约时间控件的父亲
	private Button buttonDatePicker = null; // 预约时间设置控件
	private TextView textDate = null; // 预约时间文本显示
	private TimePicker timePicker = null; // 预约时间时分显示控件
	private Button myselfOrder = null; // 自主选择
	private App app = null;// 全局容器
	private Button homeAdressSelector = null; // 快速选择家庭地址
	private Button workAdressSelector = null; // 快速选择公司地址
	private Button usedAdressSelector = null; // 快速选择常用地址
	private Button btnMakesureOrder = null; // 一键下单
	private SoundPool sp = null; // 声音池
	private HashMap<Integer, Integer> spMap = null; // 加载声音哦
	/**
	 * Holds "一键下单" or "自主选择", set just before each order request; MsgHandler compares it to choose
	 * what to do when drivers respond.
	 */
	private String orderType = null;// 下单类型

	/**
	 * Filled by wantDrivers from the people-count label; it keeps its previous value, 0 at first,
	 * when the label shows none of the four fixed counts.
	 */
	int driverCnt = 0; // 一键下单中发送的请求车辆数
	/**
	 * While true, onKeyDown consumes the back key, so the screen cannot be left while an order is
	 * being broadcast.
	 */
	boolean backDetection = false;// 物理返回键的检测
	private Thread mOrder = null; // 下单请求
	/**
	 * Gates forDriver: status polling continues only while this is true.
	 */
	private Boolean forOrderStatus = true; // 检查订单
	/**
	 * Compared with app.getObc() in message 2 and updated when that value grows; reset to 0 on
	 * cancel, expiry, a failed confirmation and the fallback case of message 4.
	 */
	private int obc = 0; // 判断订单的标志
	/**
	 * Created by canel and cancelled by messages 5 and 6; processDialogMakeSure is created by
	 * makeSure and cancelled by messages 7 and 8.
	 */
	private ProgressDialog processDialogloc = null;// 加载菊花
	private ProgressDialog processDialogMakeSure = null;
	/**
	 * Digit-only forms of the current time and the chosen time, compared as longs when a new
	 * booking time is set.
	 */
	String oldT = null;
	String newT = null;
	private View popView = null;
	private PopupWindow popWin = null;
	/**
	 * Anchor view under which the order popup is shown.
	 */
	private View contrast = null;

	@SuppressLint("UseSparseArrays")
	private void forSound() {
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		spMap = new HashMap<Integer, Integer>();
		spMap.put(1, sp.load(this, R.raw.order_media, 1));
	}

	/**
	 * Binds the views and listeners; it must run before createPopWin and before any click, since
	 * the click handlers use these fields.
	 */
	private void init() {
		contrast = findViewById(R.id.thecontrast);

		btnMakesureOrder = (Button) findViewById(R.id.btn_makesure_order);
		btnMakesureOrder.setOnClickListener(this);
		homeAdressSelector = (Button) findViewById(R.id.home_adress_selector);
		homeAdressSelector.setOnClickListener(this);
		workAdressSelector = (Button) findViewById(R.id.work_adress_selector);
		workAdressSelector.setOnClickListener(this);
		usedAdressSelector = (Button) findViewById(R.id.used_adress_selector);
		usedAdressSelector.setOnClickListener(this);
		Date nowTime = new Date();
		// The default booking time is now plus 30 minutes, e.g. 14:10 becomes 14:40.
		nowTime.setTime(nowTime.getTime() + (30 * 60 * 1000));
		time = (EditText) findViewById(R.id.time);
		time.setText(Tools.yyyy_mm_dd_hh_mm_ssToStr(nowTime));
		timeSetting = (Button) findViewById(R.id.time_setting);
		timeSetting.setOnClickListener(this);
		startAdress = (EditText) findViewById(R.id.start_adress);
		// Pre-fills the start address with the current location text when one is known.
		if (SearchDriverNear.myLocationDesc != null) {
			startAdress.setText(SearchDriverNear.myLocationDesc);
		}
		startAdress.setOnClickListener(this);
		startAdress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing in the start field opens the place list with the current text as "key"
				// and waits for a request-102 result.
				if (Reservation.toPoi) {
					String key = startAdress.getText().toString();
					Intent intent = new Intent(Reservation.this,
							Mypoilist.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("key", key);
					startActivityForResult(intent, 102);
				} else {
					// A skipped change re-arms the watcher, so only the next change after a
					// programmatic fill opens the list.
					Reservation.toPoi = true;
				}
			}
		});
		endAdress = (EditText) findViewById(R.id.end_adress);
		endAdress.setOnClickListener(this);
		endAdress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same pattern for the destination: typed text opens the suggestion screen, whose
				// answer comes back as request 106.
				if (Reservation.toLine) {
					String key = endAdress.getText().toString();
					Intent intent = new Intent(Reservation.this,
							Suggestion.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("key", key);
					startActivityForResult(intent, 106);
				} else {
					Reservation.toLine = true;
				}
			}
		});
		voiceStartadress = (Button) findViewById(R.id.voice_startadress);
		voiceStartadress.setOnClickListener(this);
		voiceEndadress = (Button) findViewById(R.id.voice_endadress);
		voiceEndadress.setOnClickListener(this);
		back = (Button) findViewById(R.id.reservation_back);
		back.setOnClickListener(this);
		checkpeoplecount = (RadioGroup) findViewById(R.id.radioGroup);
		checkpeoplecount.setOnCheckedChangeListener(this);
		radio1 = (RadioButton) findViewById(R.id.radio_one);
		peoleCount = (TextView) findViewById(R.id.peole_count);
		myselfOrder = (Button) findViewById(R.id.myselforder);
		myselfOrder.setOnClickListener(this);
	}

	/**
	 * Offers to open the saved-address screen when a quick-select address is empty; the negative
	 * button only closes the dialog.
	 */
	@SuppressLint("ShowToast")
	public void addDialog(String contentDialog) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("提示:");
		b.setMessage(contentDialog);
		b.setPositiveButton("马上设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Reservation.this, Usedadress.class);
				startActivity(intent);
			}
		});
		b.setNegativeButton("下次设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		b.create().show();
	}

	/**
	 * Starts order cancellation; the outcome arrives as message 5 (failed) or 6 (cancelled), both
	 * of which cancel processDialogloc, so it is created here before the thread starts.
	 */
	public void canel() {
		obc = 0;
		processDialogloc = this.createProcessDialog("正在取消订单...");
		new ThreadOrderCancel(Reservation.this).start();
	}

	/**
	 * Builds the focusable popup shown while an order is pending; its cancel button calls canel,
	 * so the user can withdraw the order from the popup.
	 */
	public void createPopWin() {
		popView = LayoutInflater.from(this).inflate(R.layout.fordriverpop, null);
		popWin = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		TextView callDriver = (TextView) popView.findViewById(R.id.callDriver);
		Button cancel = (Button) popView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Reservation.this.canel();
			}
		});
	}

	/**
	 * Schedules one status query 2000 ms later on the handler; each reply (message 2) calls back
	 * here, which forms the polling loop. Once forOrderStatus is false the loop stops and the back
	 * key is released.
	 */
	public void forDriver() {
		if (forOrderStatus) {
			ThreadOrderStatus mOrder = new ThreadOrderStatus(Reservation.this);
			handler.postDelayed(mOrder, 2000);
		} else {
			backDetection = false;
		}
	}

	/**
	 * Confirms the order with the drivers who have responded so far; the result comes back as
	 * message 7 (failed) or 8 (succeeded).
	 */
	public void makeSure() {
		processDialogMakeSure = this.createProcessDialog("下单中，请稍等...");
		new ThreadMakeSure(Reservation.this, driverCnt).start();
	}

	/**
	 * Request 102 returns a start address and its geopoint; both extras must be present, and the
	 * static geopoint is stored only when the address itself is non-null.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 102 && resultCode == RESULT_OK && intent != null) {
			if (intent.hasExtra(SelectPosition.STRING_INTENT_LOCATION) && intent.hasExtra(SelectPosition.STRING_INTENT_GEOPOINT)) {
				String startAdress = intent.getStringExtra(SelectPosition.STRING_INTENT_LOCATION);
				String stringTableEditLongitudeLatitude = intent
						.getStringExtra(SelectPosition.STRING_INTENT_GEOPOINT);
				if (stringTableEditLongitudeLatitude == null) {
					stringTableEditLongitudeLatitude = "";
				}
				stringTableEditLongitudeLatitude = stringTableEditLongitudeLatitude
						.trim();
				if (startAdress != null) {
					startAdress = startAdress.trim();
					// The local variable shadows the static field, so the static EditText is named
					// through the class here.
					Reservation.startAdress.setText(startAdress);
					Reservation.stringTableEditLongitudeLatitude = stringTableEditLongitudeLatitude;
				}
			}
		}
		// Request 106 returns the destination in the "add" extra; "addtype" must also be present
		// but is not read.
		if (requestCode == 106 && resultCode == RESULT_OK && intent != null) {
			if (intent.hasExtra("add") && intent.hasExtra("addtype")) {
				String startAdress = intent.getStringExtra("add");
				if (startAdress != null) {
					endAdress.setText(startAdress);
				}
			}
		}
		// A result code of 2 from any screen started for a result closes this screen too.
		if (resultCode == 2) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup chgroup, int arg1) {
		switch (this.checkpeoplecount.getCheckedRadioButtonId()) {
		case R.id.radio_one:
			peoleCount.setText("预约人数：1人");
			break;
		case R.id.radio_two:
			peoleCount.setText("预约人数：2人");
			break;
		case R.id.radio_three:
			peoleCount.setText("预约人数：3人");
			break;
		case R.id.radio_four:
			peoleCount.setText("预约人数：4人");
			break;
		case R.id.radio_more:
			// The "多人" choice offers a phone call to the service number; both dialog buttons check
			// the one-person radio again, so the label returns to 1 and driverCnt never comes from
			// this choice.
			final String servicePhone = app.getTel();
			peoleCount.setText("预约人数：多人");
			new AlertDialog.Builder(this).setTitle("温馨提示：").setCancelable(false)
					.setMessage("需要更多司机您可以拨打:" + servicePhone + "通过人工服务下单！")
					.setPositiveButton("去下单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// 拨打客服电话
							Uri uri = Uri.parse("tel:" + servicePhone);
							Intent i = new Intent();
							i.setAction(Intent.ACTION_CALL);
							i.setData(uri);
							startActivity(i);
							radio1.setChecked(true);
						}
					}).setNegativeButton("点错了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							radio1.setChecked(true);
						}
					}).create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches every click registered in init, including the two order buttons that start the
	 * request flow.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reservation_back:
			finish();
			break;
		case R.id.time_setting:
			Date date3 = new Date();
			date3.setTime(date3.getTime());

			// Strips every non-digit from the current time, so a "yyyy-mm-dd hh:mm:ss" string
			// becomes a 14-digit number that can be compared with the chosen time.
			String regEx = "[^0-9]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(Tools.yyyy_mm_dd_hh_mm_ssToStr(date3));
			oldT = m.replaceAll("").trim();
			char[] oldc = new char[14];
			oldT.getChars(0, 13, oldc, 0);
			System.out.println("设置前时间" + oldT);
			this.viewTimePicker = LayoutInflater
					.from(this)
					.inflate(R.layout.dialog_date, null);
			this.buttonDatePicker = (Button) this.viewTimePicker
					.findViewById(R.id.dialog__orderonline_presettime_button_selectdate);
			this.textDate = (TextView) this.viewTimePicker
					.findViewById(R.id.dialog__orderonline_presettime_text_date);
			this.timePicker = (TimePicker) this.viewTimePicker
					.findViewById(R.id.dialog__orderonline_presettime_timepicker);
			this.timePicker.setIs24HourView(true);
			// Starts the picker at the shown booking time; if that text does not parse after ":00"
			// is appended, it falls back to now plus 20 minutes.
			Date date = Tools.strToYYYY_MM_DD_HH_MM_SS(time.getText()
					.toString() + ":00");
			if (date == null) {
				date = new Date();
				date.setTime(date.getTime() + (20 * 60 * 1000));
			}
			this.timePicker.setCurrentHour(date.getHours());
			this.timePicker.setCurrentMinute(date.getMinutes());
			// Date months are zero-based, so 1 is added and single digits are zero-padded, e.g.
			// month index 2 becomes "03".
			int month = date.getMonth() + 1;
			int day = date.getDate();
			String monthStr = month < 10 ? "0" + (date.getMonth() + 1) : ""
					+ (date.getMonth() + 1);
			String dayStr = day < 10 ? "0" + date.getDate() : ""
					+ date.getDate();
			this.textDate.setText(new StringBuilder().append(date.getYear() + 1900)
					.append("-").append(monthStr).append("-").append(dayStr));
			this.buttonDatePicker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a date dialog seeded from the date text, with the same 20-minute
					// fallback when it does not parse.
					Date date = Tools.strToYYYY_MM_DD_HH_MM_SS(textDate
							.getText().toString() + " 00:00:00");
					if (date == null) {
						date = new Date();
						date.setTime(date.getTime() + (20 * 60 * 1000));
					}
					new DatePickerDialog(Reservation.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker picker,
										int year, int month, int day) {
									// The dialog's month is zero-based as well, hence month + 1
									// before padding.
									String monthStr = month + 1 < 10 ? "0"
											+ (month + 1) : "" + (month + 1);
									String dayStr = day < 10 ? "0" + day : ""
											+ day;
									textDate.setText(new StringBuilder().append(
											year).append("-").append(monthStr)
											.append("-").append(dayStr));
								}
							}, date.getYear() + 1900, date.getMonth(), date
									.getDate()).show();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("设置预约时间:");
			builder.setView(this.viewTimePicker);
			builder.setPositiveButton("设置",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							int hour = timePicker.getCurrentHour();
							int minute = timePicker.getCurrentMinute();
							// Hours and minutes are zero-padded to two digits, e.g. 9:05 becomes
							// "09" and "05".
							String hourStr = hour < 10 ? "0" + hour : ""
									+ timePicker.getCurrentHour();
							String minuteStr = minute < 10 ? "0" + minute : ""
									+ timePicker.getCurrentMinute();
							// Seconds are fixed at 59, so a time picked in the current minute
							// still counts as later: now 10:05:30 gives ...100530 and a pick of
							// 10:05 gives ...100559, a difference of 29 > 0, which is accepted.
							String str = textDate.getText().toString() + " "
									+ hourStr + ":" + minuteStr + ":59";
							System.out.println("ordertime newDateTime:" + str);
							String regEx = "[^0-9]";
							Pattern p = Pattern.compile(regEx);
							Matcher m = p.matcher(str);
							newT = m.replaceAll("").trim();
							char[] newc = new char[14];
							newT.getChars(0, 13, newc, 0);
							System.out.println("设置后时间" + newT);
							long a = Long.parseLong(oldT);
							long c = Long.parseLong(newT) - a;

							// Only a strictly later time replaces the booking time; otherwise the
							// old value stays and a toast is shown.
							if (c > 0) {
							Reservation.time.setText(str);
							} else {
								Toast.makeText(
										Reservation.this,
										"预约不可小于当前时间！",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			builder.create().show();
			break;
		case R.id.start_adress:
			// Tapping the start field opens the place list without a key; toPoi is cleared so the
			// text set from its result does not reopen the list.
			Intent intent = new Intent(this, Mypoilist.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 102);
			toPoi = false;
			break;
		case R.id.voice_startadress:
			// Arms the watcher, so recognised speech placed in the field opens the place list with
			// that text as the key.
			toPoi = true;
			RecognizerDialog startDialog = new RecognizerDialog(this,
					"appid=" + "YOUR_APP_ID");
			RecognizerDialogListener startListener = new RecognizerDialogListener() {
				// Text from each result callback is appended here and written to the field only
				// when recognition ends without error.
				StringBuffer recText = new StringBuffer();

				@Override
				public void onResults(ArrayList<RecognizerResult> results,
						boolean isLast) {
					// Only the first candidate of each callback is used.
					recText.append(results.get(0).text);
				}

				@Override
				public void onEnd(SpeechError error) {
					if (error == null) {
						Reservation.startAdress.setText(Tools
								.strAfterDeleteSign(recText));
					}
				}
			};
			// 设置识别引擎
			startDialog.setEngine("sms", null, null);
			// 设置采样率
			startDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			startDialog.setListener(startListener);
			startDialog.show();
			break;
		case R.id.end_adress:
			// Same as the start field, for the destination and the suggestion screen with request
			// 106.
			Intent intent2 = new Intent(this, Suggestion.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent2, 106);
			toLine = false;
			break;
		case R.id.voice_endadress:
			toLine = true;
			RecognizerDialog endDialog = new RecognizerDialog(this, "appid="
					+ "YOUR_APP_ID");
			RecognizerDialogListener endListenrt = new RecognizerDialogListener() {
				StringBuffer recText = new StringBuffer();

				@Override
				public void onResults(ArrayList<RecognizerResult> results,
						boolean isLast) {
					recText.append(results.get(0).text);
				}

				@Override
				public void onEnd(SpeechError error) {
					if (error == null) {
						endAdress.setText(Tools.strAfterDeleteSign(recText));
					}
				}
			};
			endDialog.setEngine("sms", null, null);
			endDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			endDialog.setListener(endListenrt);
			endDialog.show();
			break;
		case R.id.home_adress_selector:
			// Clearing toLine keeps the saved address placed in the destination from opening the
			// suggestion screen.
			toLine = false;
			String homeAdd = this.app.getHomeAdd();
			if (homeAdd == null || homeAdd.trim().equals("")) {
				addDialog("您还没有设置家庭地址，是否现在设置？");
			} else {
				endAdress.setText(homeAdd);
			}
			break;
		case R.id.work_adress_selector:
			toLine = false;
			String workAdd = this.app.getWorkAdd();
			if (workAdd == null || workAdd.trim().equals("")) {
				addDialog("您还没有设置公司地址，是否现在设置？");
			} else {
				endAdress.setText(workAdd);
			}
			break;
		case R.id.used_adress_selector:
			toLine = false;
			String usedAdd = this.app.getUsedAdd();
			if (usedAdd == null || usedAdd.trim().equals("")) {
				addDialog("您还没有设置常用地址，是否现在设置？");
			} else {
				endAdress.setText(usedAdd);
			}
			break;
		case R.id.btn_makesure_order:
			// Both addresses must be non-empty before an order is sent; the start address is
			// checked first, so at most one toast is shown.
			if (startAdress.getText().toString() == null
					|| "".equals(startAdress.getText().toString())) {
				Toast.makeText(this, "请填写出发地址", Toast.LENGTH_SHORT).show();
			} else if (endAdress.getText().toString() == null
					|| "".equals(endAdress.getText().toString())) {
				Toast.makeText(this, "请填写目的地址", Toast.LENGTH_SHORT).show();
			} else {
				// wantDrivers must run before orderRrquest, because the request thread receives
				// driverCnt.
				this.wantDrivers(); // 接收到用户设置的下单人数
				orderType = "一键下单";
				this.orderRrquest(orderType);
				popWin.showAsDropDown(contrast);
				}
			break;
		case R.id.myselforder:
			if (startAdress.getText().toString() == null
					|| "".equals(startAdress.getText().toString())) {
				Toast.makeText(this, "请填写出发地址", Toast.LENGTH_LONG).show();
			} else if (endAdress.getText().toString() == null
					|| "".equals(endAdress.getText().toString())) {
				Toast.makeText(this, "请填写目的地址", Toast.LENGTH_LONG).show();
			} else {
					this.wantDrivers(); // 接收到用户设置的下单人数
					orderType = "自主选择";
					this.orderRrquest(orderType);
					popWin.showAsDropDown(contrast);
				}
			break;
		default:
			break;
		}
	}

	/**
	 * The handler is created before the sound pool, the views and the popup, so it exists before
	 * any click can start a request that replies to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		app = (App) getApplication();
		app.addActivity(this);
		handler = new MsgHandler(this);
		forSound();
		init();
		createPopWin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While an order is being broadcast, back shows a toast and returns true to consume the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK && backDetection) {
			System.out.println("订单播报中，请耐心等待...");
			Log.e("c", "订单播报中，请耐心等待...");
			Toast.makeText(this, "订单播报中，请耐心等待...",
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees the sound pool loaded in forSound.
		sp.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Clearing the start field also re-arms toPoi, so the next typed text opens the place list
		// again.
		if (forClearEnd) {
			Reservation.endAdress.getText().clear();
			Reservation.forClearEnd = false;
		}
		if (forClearStart) {
			Reservation.startAdress.getText().clear();
			Reservation.forClearStart = false;
			Reservation.toPoi = true;
		}
		super.onResume();
	}

	/**
	 * Stores the start, destination and time in the app object, then starts the order thread with
	 * the user id, the caller name, driverCnt and the order type; the reply reaches MsgHandler as
	 * message 0 or 1.
	 */
	public void orderRrquest(String type) {
		String userId = app.getSavedUserId(); // 用户id
		String nameCall = app.getNk(); // 呼叫姓名
		String startadress = startAdress.getText().toString();
		app.setOrderStartAdrAuto(startadress);
		String endaddress = endAdress.getText().toString();
		app.setOrderEndaddress(endaddress);
		String orderTime = time.getText().toString();
		app.setOrderOrderTimeO(orderTime);
		// 在线下单请求
		mOrder = new ThreadSendOrderOnlineRegisted(this, userId, startadress,
				"", endaddress, orderTime, nameCall, "", driverCnt, "", type);
		mOrder.start();
	}

	/**
	 * Plays a loaded sound at the current music volume; number is the loop count, so 0 plays it
	 * once.
	 */
	public void playSounds(int sound, int number) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float audioMax_Volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrent_Volume = am
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The volume is the current-to-max ratio, e.g. 6 of 15 gives 0.4 on both channels.
		float valueVolume = audioCurrent_Volume / audioMax_Volume;
		sp.play(spMap.get(sound), valueVolume, // 左声道
				valueVolume, // 右声道
				1, // 优先级
				number, // 循环次数
				1.0f); // 播放速率
	}

	/**
	 * The task runs on the timer's own thread, not the UI thread, once a second after a 1-second
	 * delay.
	 */
	public void timeOut() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Reservation.mForOrderTime--;
				System.out.println(Reservation.mForOrderTime + "***");
			}
		}, 1000, 1000);
	}

	/**
	 * Returns to the main screen with "turnTo" set to "myDrivingService"; SINGLE_TOP with
	 * CLEAR_TOP reuses an existing main activity and removes the screens above it.
	 */
	public void toMain() {
		Intent intent = new Intent(Reservation.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("turnTo", "myDrivingService");
		Reservation.this.app.setRefreshMap(false);
		Reservation.this.startActivity(intent);
	}

	/**
	 * Parses the label set by onCheckedChanged back into a count of 1 to 4 and stores it in the
	 * app object as well.
	 */
	public void wantDrivers() {
		String dc = Reservation.this.peoleCount.getText().toString(); // 接收到用户设置的下单人数
		if (dc.equals("预约人数：1人")) {
			driverCnt = 1;
			Reservation.this.app.setDriversForOrder(driverCnt);
		} else if (dc.equals("预约人数：2人")) {
			driverCnt = 2;
			Reservation.this.app.setDriversForOrder(driverCnt);
		} else if (dc.equals("预约人数：3人")) {
			driverCnt = 3;
			Reservation.this.app.setDriversForOrder(driverCnt);
		} else if (dc.equals("预约人数：4人")) {
			driverCnt = 4;
			Reservation.this.app.setDriversForOrder(driverCnt);
		}
	}

	/**
	 * Runs on the thread that created it, here the UI thread, and holds the activity to read and
	 * change its order state for each message code.
	 */
	@SuppressLint("ShowToast")
	static class MsgHandler extends Handler {
		Reservation activity = null;
		int counter = 0;

		public MsgHandler(Reservation activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Order request failed: polling stops, the back key is released and the popup closes.
			case 0:
				Toast.makeText(this.activity, "下单失败!", Toast.LENGTH_LONG).show();
				activity.backDetection = false;
				activity.forOrderStatus = false;
				if (activity.popWin.isShowing()) {
					activity.popWin.dismiss();
				}
				break;
			// Order accepted: the back key is blocked and the first status poll is scheduled.
			case 1:
				Toast.makeText(this.activity, "下单成功!", Toast.LENGTH_LONG).show();
				this.activity.backDetection = true;
				this.activity.forOrderStatus = true;
				this.activity.forDriver();
				break;
			case 2: // 返回订单信息
				// Polling reply: if app.getObc() grew but app.getUdc() is still below driverCnt,
				// the new value is recorded and polling continues; if it grew and app.getUdc() has
				// reached driverCnt, the order ends; otherwise another poll is scheduled.
				if (this.activity.app.getObc() > activity.obc
						&& this.activity.app.getUdc() < activity.driverCnt) {
					activity.obc = this.activity.app.getObc();
					this.activity.forDriver();
				} else if (this.activity.app.getObc() > activity.obc
						&& this.activity.app.getUdc() >= activity.driverCnt) {
					// "一键下单" goes to the main screen, while "自主选择" starts the reply countdown and
					// opens the driver list.
					if(activity.orderType.trim().equals("一键下单")){
					this.activity.forOrderStatus = false;
					activity.playSounds(1, 0);
					if (activity.popWin.isShowing()) {
						activity.popWin.dismiss();
					}
					activity.toMain();
					}else if(activity.orderType.trim().equals("自主选择")){
						this.activity.forOrderStatus = false;
						activity.playSounds(1, 0);
						if (activity.popWin.isShowing()) {
							activity.popWin.dismiss();
						}
					    activity.mForOrderTime = activity.app.getScd();
					    this.activity.timeOut();
					    Intent intent = new Intent(activity,
								SearchDriver.class);
						activity.startActivity(intent);
					}
				} else {
					activity.forDriver();
				}
				break;
			// Order expired: all order state is reset and the back key is released.
			case 3:
				activity.obc = 0;
				activity.forOrderStatus = false;
				if (activity.popWin.isShowing()) {
					activity.popWin.dismiss();
				}
				Toast.makeText(this.activity, "抱歉！订单失效，请重新下单！", Toast.LENGTH_LONG).show();
				this.activity.backDetection = false;
				break;
			case 4:
				// Message 4 branches on app.getUdc(): for "自主选择" any positive value opens the
				// driver list with the countdown running.
				if (activity.app.getUdc() > 0 && activity.orderType.trim().equals("自主选择")) {
					activity.playSounds(1, 0);
					activity.mForOrderTime = activity.app.getScd(); // 司机回复时间限制
					if (activity.popWin.isShowing()) {
						activity.popWin.dismiss();
					}
					this.activity.timeOut();
					Intent intent = new Intent(activity, SearchDriver.class);
					activity.startActivity(intent);
				} else if (activity.app.getUdc() > 0 && activity.app.getUdc() < activity.driverCnt && activity.orderType.trim().equals("一键下单")) {
					// For "一键下单" with fewer drivers than requested, the user either confirms with
					// those drivers (makeSure) or cancels the order.
					if (activity.popWin.isShowing()) {
						activity.popWin.dismiss();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setMessage("您的订单已有" + activity.app.getUdc()
							+ "名司机受理");
					builder.setCancelable(false);
					builder.setPositiveButton("对其下单",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									activity.makeSure();
								}
							});
					builder.setNegativeButton("取消订单",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 取消订单 的动作
									activity.backDetection = false;
									activity.canel();
								}
							});
					builder.create().show();
				} else if(activity.app.getUdc() >= activity.driverCnt && activity.orderType.trim().equals("一键下单")){
					activity.playSounds(1, 0);
					if (activity.popWin.isShowing()) {
						activity.popWin.dismiss();
					}
					activity.toMain();
				} else {
					// Any other case, including zero drivers, resets the state and tells the user
					// the search will widen before returning to the main screen.
					activity.obc = 0;
					activity.forOrderStatus = false;
					if (activity.popWin.isShowing()) {
						activity.popWin.dismiss();
					}
					activity.playSounds(1, 0);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setMessage("您附近的空闲代驾员暂时不够，我们将扩大范围为您调度代驾员！");
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 跳到主页 的动作
									Intent intent = new Intent(activity,
											MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("turnTo",
											"myDrivingService");
									activity.startActivity(intent);
								}
							});
					builder.create().show();
				}
				// Every branch of message 4 releases the back key.
				activity.backDetection = false;
				break;
			// Cancellation failed: only the progress dialog is closed, so the order and any
			// polling keep their state.
			case 5:
				activity.processDialogloc.cancel();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("取消订单失败");
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
				break;
			// Cancellation succeeded: polling stops and the popup closes; the back key is released
			// only when the dialog is confirmed.
			case 6:// 取消订单回复解析
				activity.forOrderStatus = false;
				activity.processDialogloc.cancel();
				if (activity.popWin.isShowing()) {
					activity.popWin.dismiss();
				}
				AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
				builder2.setMessage("您的订单已取消");
				builder2.setCancelable(false);
				builder2.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								activity.backDetection = false;
							}
						});
				builder2.create().show();
				break;
			// Confirmation with the drivers failed: obc is reset and the progress dialog is
			// closed.
			case 7:
				activity.obc = 0;
				activity.processDialogMakeSure.cancel();
				Toast.makeText(this.activity, "对报名司机下单失败！", Toast.LENGTH_LONG).show();
				break;
			// Confirmation succeeded: the sound plays, the dialogs close and the app returns to
			// the main screen.
			case 8:
				activity.playSounds(1, 0);
				if (activity.popWin.isShowing()) {
					activity.popWin.dismiss();
				}
				activity.processDialogMakeSure.cancel();
				Toast.makeText(this.activity, "对报名司机下单成功！", Toast.LENGTH_LONG).show();
				activity.toMain();
				break;
			default:
				break;
			}
		}
	}
}

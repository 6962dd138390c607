/*
 * Shows the details of one rental transaction chosen from a list passed in as a page parameter:
 * the car, plate, status, times, homebases, battery and charging state, and the itemized charges
 * with their total. initVars picks the transaction and starts a car lookup, bindViews builds a
 * ViewHolder that fills the layout from it, and onResume loads fresh transaction status and starts
 * a one-minute refresh timer. The timer thread only posts the two loads to the main thread, and
 * their AsyncTasks change the shared transaction object in place before the ViewHolder redraws
 * from it. Pausing cancels the timer and destroying the page shuts its thread down.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.TaskLoadCarModelImage;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.transaction.ModelTransaction;
import com.tortelin.evmotorist.model.transaction.ModelTransactionDetail;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.util.Utils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FragmentTransactionDetail extends BaseFragment {
	private static final String TAG = FragmentTransactionDetail.class
			.getSimpleName();

	/**
	 * The selected element of transactions; the same object is shared with the ViewHolder and both
	 * background tasks, which update it in place rather than replacing it.
	 */
	ModelTransaction trans;
	List<ModelTransaction> transactions;

	ImageView ivIcon;
	ImageView ivCarType;
	TextView tvModelName;

	TextView tvLicensePlate;
	TextView tvAuthenCode;
	TextView tvStatus;
	TextView tvBegin;
	TextView tvEnd;
	TextView tvFromHomebase;
	TextView tvToHomebase;

	private ViewHolder viewHolder;
	TaskLoadCarModelImage taskLoadModelImage;
	TaskLoadTransactionDetail taskLoadTransactionDetail;
	ScheduledExecutorService scheduledExecutorService;
	ScheduledFuture scheduledFuture;
	Runnable timerTask;
	/**
	 * Used as both the initial delay and the delay between refreshes, so the first timed refresh
	 * comes one minute after onResume's own immediate load.
	 */
	private static final int FREQUENCY_OF_REFRESH_TRANS = 1;// Minutes
	private TaskLoadCar taskLoadCar;

	/**
	 * Whole battery percentage computed in ViewHolder.setTransaction and read by setLifeMileage,
	 * including the call from TaskLoadCar, which does not recompute it.
	 */
	int lifeMileagePercentage = 0;

	@SuppressWarnings("unchecked")
	@Override
	public void initVars(Activity context) {
		// Page parameter 102 is expected to be {List<ModelTransaction>, Integer index}. Without
		// it, trans stays null and no view holder is created, so onResume does nothing.
		Object[] params = (Object[]) pageManager.getPageParam(PageManager.PAGE_MY_TRANSACTION_DETAIL);
		if (params != null) {
			transactions = (List<ModelTransaction>) params[0];
			int index = (Integer) params[1];
			trans = transactions.get(index);

			// The car lookup starts here; when it finishes, its car is stored on trans and the
			// endurance line is redrawn.
			loadCar();
		}

		// There is a single scheduler thread, created once per initVars. onPause only cancels the
		// future; onDestroy shuts the thread down.
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		// The timer task posts loadTransDetail and loadCar to the main looper, because they create
		// and start AsyncTasks, which must happen on the UI thread.
		timerTask = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "timerTask is fired");
				App.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						loadTransDetail();
						loadCar();
					}
				});
			}
		};
	}

	@Override
	public View bindViews(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(
				R.layout.fragment_transaction_item_detail, container, false);
		if (trans != null) {
			viewHolder = new ViewHolder(view, trans);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		bindEvents();

		super.onViewCreated(view, savedInstanceState);
	}

	private void bindEvents() {

	}

	/**
	 * Any earlier future is cancelled first so that only one fixed-delay schedule is ever active;
	 * the delay counts from the end of the previous run, which only posts work to the main thread.
	 */
	private void triggerRefreshTransaction() {
		Log.d(TAG, "triggerRefreshTransaction() is called");
		if (scheduledFuture != null) {
			scheduledFuture.cancel(true);
		}
		scheduledFuture = scheduledExecutorService.scheduleWithFixedDelay(
				timerTask, FREQUENCY_OF_REFRESH_TRANS,
				FREQUENCY_OF_REFRESH_TRANS, TimeUnit.MINUTES);
	}

	private void suspendTransaction() {
		Log.d(TAG, "suspendTransaction() is called");
		if (scheduledFuture != null) {
			scheduledFuture.cancel(true);
		}
	}

	/**
	 * Cancelling the previous task means its onPostExecute does not run, so only the newest load
	 * redraws the views and hides the loading indicator.
	 */
	private void loadTransDetail() {
		if (taskLoadTransactionDetail != null) {
			taskLoadTransactionDetail.cancel(true);
		}
		taskLoadTransactionDetail = new TaskLoadTransactionDetail();
		taskLoadTransactionDetail.execute();
	}

	private void loadCar() {
		if (taskLoadCar != null) {
			taskLoadCar.cancel(true);
		}
		taskLoadCar = new TaskLoadCar();
		taskLoadCar.execute();
	}

	/**
	 * Looks up the car by the transaction's car number off the UI thread; a null or empty result
	 * leaves the previously stored car in place, and only the first match is kept.
	 */
	class TaskLoadCar extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			List<ModelCar> cars = Utils.getCars(trans.getCarNo());
			if (cars != null && !cars.isEmpty()) {
				trans.setCar(cars.get(0));
			}
			return null;
		}

		/**
		 * Only the endurance line is redrawn here, using the percentage from the last
		 * setTransaction; battery and charging views are refreshed on the next full
		 * setTransaction.
		 */
		@Override
		protected void onPostExecute(Void result) {
			ModelCar ca = trans.getCar();
			if (ca != null) {
				viewHolder
						.setLifeMileage(ca.getEndurance() != null ? ca
								.getEndurance() : "");
			}

			super.onPostExecute(result);
		}
	}

	class TaskLoadTransactionDetail extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The loading indicator shown here is hidden again in onPostExecute.
			App.showLoading(true);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Utils.updateTransactionStatus(trans);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread after updateTransactionStatus has changed trans in place.
			// It is only started when the page has a transaction, and so a view holder.
			App.showLoading(false);
			// setTransaction appends one row per charge item to this list, so without clearing it
			// first every refresh would add the rows again.
			viewHolder.llGoodsList.removeAllViews();
			viewHolder.setTransaction(trans);
			super.onPostExecute(result);
		}
	}

	/**
	 * Holds the views of the detail layout and fills them from a transaction; ca and trans keep
	 * the car and transaction it last showed, which the order-again button reads.
	 */
	class ViewHolder {
		ImageView ivIcon;
		ImageView ivCarType;
		TextView tvModelName;

		TextView tvLicensePlate;
		TextView tvAuthenCode;
		TextView tvStatus;
		TextView tvBegin;
		TextView tvEnd;
		TextView tvFromHomebase;
		TextView tvToHomebase;

		TextView tvRealTakeCarTime;
		TextView tvRealReturnCarTime;
		TextView tvMemberCardNo;
		TextView tvRealRentTotalFee;
		Button btnOrderAgain;
		LinearLayout llGoodsList;

		TextView tvEdurance;
		TextView tvIsCharging;

		ModelCar ca;
		ModelTransaction trans;

		TaskLoadCarModelImage taskLoadModelImage;

		/**
		 * bindViews must run before setTransaction, which writes into the views it finds, and the
		 * click handler is attached last.
		 */
		public ViewHolder(View view, ModelTransaction trans) {
			Log.d(TAG, "ViewHolder()");
			bindViews(view);
			setTransaction(trans);
			bindEvent();
		}

		private void bindViews(View view) {
			Log.d(TAG, "ViewHolder.bindViews()");
			llGoodsList = (LinearLayout) view.findViewById(R.id.ll_goods_list);

			ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			ivCarType = (ImageView) view.findViewById(R.id.iv_car_type);
			tvModelName = (TextView) view.findViewById(R.id.tv_model_name);
			tvLicensePlate = (TextView) view
					.findViewById(R.id.tv_license_plate);
			tvAuthenCode = (TextView) view.findViewById(R.id.tv_authen_code);
			tvStatus = (TextView) view.findViewById(R.id.tv_status);
			tvEdurance = (TextView) view.findViewById(R.id.tv_life_mileage);
			tvIsCharging = (TextView) view.findViewById(R.id.tv_is_charging);

			tvBegin = (TextView) view.findViewById(R.id.tv_begin);
			tvEnd = (TextView) view.findViewById(R.id.tv_end);
			tvFromHomebase = (TextView) view
					.findViewById(R.id.tv_from_homebase);
			tvToHomebase = (TextView) view.findViewById(R.id.tv_to_homebase);

			tvRealTakeCarTime = (TextView) view
					.findViewById(R.id.tv_real_take_car_time);
			tvRealReturnCarTime = (TextView) view
					.findViewById(R.id.tv_real_return_car_time);
			tvMemberCardNo = (TextView) view
					.findViewById(R.id.tv_member_card_no);
			tvRealRentTotalFee = (TextView) view
					.findViewById(R.id.tv_real_rent_total_fee);

			btnOrderAgain = (Button) view.findViewById(R.id.btn_order_again);
		}

		private void bindEvent() {

			// The button reads ca when clicked, so it acts on whichever car the latest
			// setTransaction saw. resetDetail is called before the switch, with the car passed as
			// the new page's parameter.
			btnOrderAgain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ordering again needs a car with a homebase
					if (ca != null && ca.getHomebase() != null) {
						FragmentPickCarDetail.resetDetail();
						pageManager.switchPage(PageManager.PAGE_PICK_CAR_DETAIL, ca);
					} else {
						Toast.makeText(
								ctx,
								ctx.getString(R.string.transaction_car_again_invalid),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		/**
		 * A null transaction changes nothing. Otherwise status, begin time and end time are read
		 * without null checks, so the transaction must carry them.
		 */
		private void setTransaction(ModelTransaction transaction) {
			if (transaction != null) {
				Log.d(TAG, "ViewHolder.setTransaction()");
				Log.d(TAG, String.format("Transaction:", trans));

				trans = transaction;

				ModelCar car = trans.getCar();
				// ca follows the transaction's current car, including becoming null when the
				// transaction has no car yet.
				if (ca != car) {
					ca = car;
				}
				// When the car is known, its model replaces the transaction's model even if it is
				// null, which skips the image and type icons, while the car's plate replaces the
				// transaction's number only when present.
				ModelCarModel carModel = transaction.getCarModel();
				String licensePlateNo = transaction.getCarNo();
				if (car != null) {
					carModel = car.getModel();
					if (car.getLicensePlateNo() != null) {
						licensePlateNo = car.getLicensePlateNo();
					}
				}
				setLicensePlate(licensePlateNo);
				if (carModel != null) {
					loadCarModelImage(carModel);
					int carTypeResId;
					// Type 0 gets the oil icon and any other type the bolt icon; only non-zero
					// types show battery and charging views, and with no car those views keep
					// their layout visibility.
					if (carModel.getType() == 0) {
						carTypeResId = R.drawable.icon_oil;
					} else {
						carTypeResId = R.drawable.icon_bolt;
					}
					if (carModel.getType() == 0) {
						tvEdurance.setVisibility(View.GONE);
						tvIsCharging.setVisibility(View.GONE);
					} else if (ca != null) {
						String evBattery = ca.getEvBattery();
						// The value is cut to a whole percentage. A missing or empty value counts
						// as 0%.
						if (evBattery != null && !evBattery.isEmpty()) {
							// For example, "85.7" becomes 85, which shows as orange endurance with
							// the charging state.
							lifeMileagePercentage = Double.valueOf(evBattery).intValue();
						} else {
							lifeMileagePercentage = 0;
						}

						tvEdurance.setVisibility(View.VISIBLE);
						setLifeMileage(ca.getEndurance() != null ? ca
								.getEndurance() : "");
						tvIsCharging.setVisibility(View.VISIBLE);

						// battery above 90% counts as fully charged
						if (lifeMileagePercentage > 90) {
							try {
								// Above 90% the charging view shows the full-charge label instead
								// of charging or not charging; exactly 90% still shows the
								// charging state.
								tvIsCharging.setText(Html
										.fromHtml("<font color='#00D062'> "
												+ ctx.getResources()
														.getString(
																R.string.car_charging_full)
												+ " </font> "));
								tvIsCharging.setTextSize(10);
								tvIsCharging.setBackground(ctx
										.getResources()
										.getDrawable(
												R.drawable.transaction_green_border));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						else {
							try {
								// A missing charging flag is passed as "0", which shows as not
								// charging.
								setIsCharging(ca.getIscharging() != null ? ca
										.getIscharging() : "0");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					Log.d(TAG,
							String.format(
									"ViewHolder.setTransaction() carTypeResId=%d",
									carTypeResId));
					setIvCarType(carTypeResId);
					setModelName(carModel.getName());
				}
				ModelTransactionDetail[] transDetails = transaction.getDetail();

				setAuthenCode(trans.getAuthenCode() != null ? trans
						.getAuthenCode() : "");
				setStatus(trans.getStatus().getStringResId());
				setBegin(trans.getBeginTime().toString());
				setEnd(trans.getEndTime().toString());

				setTvFromHomebase(trans.getFromHomebase() != null ? trans
						.getFromHomebase().getName() : "");
				setTvToHomebase(trans.getToHomebase() != null ? trans
						.getToHomebase().getName() : "");

				// A missing take or return time leaves the view with whatever text it already had.
				if (trans.getTakeCarTime() != null) {
					tvRealTakeCarTime.setText(trans.getTakeCarTime()
							.toString());
				}
				if (trans.getReturnCarTime() != null) {
					tvRealReturnCarTime.setText(trans.getReturnCarTime()
							.toString());
				}

				tvMemberCardNo.setText(transaction.getEvcardNumber());

				if (transDetails != null && transDetails.length != 0) {

					double totalAmountFee = 0;
					for (int i = 0; i < transDetails.length; i++) {
						ModelTransactionDetail detail = trans.getDetail()[i];

						String goodName = detail.getGoodsName();
						int amountType = detail.getAmountType();
						double amount = Double.valueOf(detail.getAmount());
						double csodTotalReal = Double.valueOf(detail
								.getCsodTotalReal());

						// Each charge item becomes a full-width row with the name at the left and
						// the price at the right, 5 pixels below the previous row.
						FrameLayout flCharge = new FrameLayout(ctx);
						LinearLayout.LayoutParams flChargeLayoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						flChargeLayoutParams.setMargins(0, 5, 0, 0);
						flCharge.setLayoutParams(flChargeLayoutParams);

						TextView tvChargeName = new TextView(ctx);
						FrameLayout.LayoutParams tvChargeNameLayoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER_VERTICAL | Gravity.LEFT);
						tvChargeName.setLayoutParams(tvChargeNameLayoutParams);

						// amountType 1 is a duration in milliseconds, shown in hours to two
						// decimals: 5400000 ms / 3600000 = 1.5, printed as "1.50", and 1800000 ms
						// as "0.50".
						if (amountType == 1) { // time, amount in milliseconds

							DecimalFormat df2 = new DecimalFormat("0.00");

							double hour = (amount / 3600000.0);

							String value = df2.format(hour);
							tvChargeName.setText(goodName + " [" + value + " "
									+ ctx.getString(R.string.car_hour_title)
									+ "]");
						} else if (amountType == 2) { // distance
							// Distance is printed as the raw double, so 12 km shows as "12.0".
							tvChargeName.setText(goodName + " [" + amount + " "
									+ ctx.getString(R.string.kilometer) + "]");
						}
						// Amount types other than 1 and 2 leave the name empty, but the row, price
						// and total still include the item.
						tvChargeName
								.setTextColor(getResources().getColor(
										R.color.black));
						tvChargeName.setTextSize(14);

						TextView tvChargePrice = new TextView(ctx);
						FrameLayout.LayoutParams tvChargePriceLayoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER_VERTICAL | Gravity.RIGHT);
						tvChargePrice
								.setLayoutParams(tvChargePriceLayoutParams);
						// The item price is printed as the raw double, so 30 shows as "30.0",
						// unlike the rounded total.
						tvChargePrice
								.setText(Html
										.fromHtml(" <font color='#000000'> ¥ "
												+ csodTotalReal
												+ " 元"
												+ " </font> "));
						tvChargePrice.setTextColor(getResources().getColor(
								R.color.black));
						tvChargePrice.setTextSize(14);

						flCharge.addView(tvChargeName);
						flCharge.addView(tvChargePrice);

						// The total sums csodTotalReal over every detail row with plain double
						// addition; it is shown rounded to cents, so 0.1 + 0.2 prints as 0.3.
						totalAmountFee += csodTotalReal;

						llGoodsList.addView(flCharge);
					}

					// Rounding to cents goes through Math.round of the amount times 100, so 12.345
					// becomes 1234.5, rounds to 1235 and prints as 12.35, while 12.5 prints as
					// "12.5" because the double is concatenated without a format.
					tvRealRentTotalFee
							.setText(Html
									.fromHtml(" <font color='#000000'> ¥ "
											+ Math.round(totalAmountFee * 100) / 100.0 + " 元"
											+ " </font> "));
				}

			}
		}

		/**
		 * Any earlier image load still running is cancelled first; with no URL nothing new starts,
		 * and the image view keeps what it had.
		 */
		private void loadCarModelImage(ModelCarModel carModel) {
			if (taskLoadModelImage != null && !taskLoadModelImage.isCancelled()) {
				taskLoadModelImage.cancel(true);
			}

			if (carModel != null) {
				String iconUrl = carModel.getimgUrl();
				if (iconUrl != null) {
					Log.d(TAG, String.format(
							"loadCarModelImage() carModel=%s , iconUrl=%s",
							carModel.dump(), iconUrl));
					// The new task is given ivIcon and the URL, and is kept so the next call can
					// cancel it.
					taskLoadModelImage = new TaskLoadCarModelImage(ctx, ivIcon);
					taskLoadModelImage.execute(iconUrl);
				}
			}
		}

		public void setIcon(Bitmap bmp) {
			ivIcon.setImageBitmap(bmp);
		}

		public void setIvCarType(int resId) {
			ivCarType.setImageResource(resId);
		}

		public void setModelName(String text) {
			tvModelName.setText(text);
		}

		public void setLicensePlate(String text) {
			tvLicensePlate.setText(text);
		}

		public void setAuthenCode(String text) {
			tvAuthenCode.setText(text);
		}

		/**
		 * The text comes from resId, but the colors come from this holder's trans, which
		 * setTransaction assigned just before. BOOKED and ACTIVATED are green, GOT_TO_DEAL_WITH
		 * and NOT_PAID red, REFOUNDED and ABANDONED blue, and the rest orange; the default case
		 * leaves the previous colors.
		 */
		public void setStatus(int resId) {
			tvStatus.setText(resId);
			switch (trans.getStatus()) {
			case BOOKED:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_green));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_green_border));
				break;
			case ACTIVATED:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_green));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_green_border));
				break;
			case CAR_RETURNED:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_orange));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_orange_border));
				break;
			case CANCELLED:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_orange));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_orange_border));
				break;
			case FINISHED:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_orange));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_orange_border));
				break;
			case GOT_TO_DEAL_WITH:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_red));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_red_border));
				break;
			case REFOUNDED:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_blue));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_blue_border));
				break;
			case ABANDONED:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_blue));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_blue_border));
				break;
			case NOT_PAID:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_red));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_red_border));
				break;
			case UNDEFINED:
				tvStatus.setTextColor(ctx.getResources().getColor(
						R.color.status_orange));
				tvStatus.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_orange_border));
				break;
			default:
				break;
			}
		}

		/**
		 * Reads the car from trans rather than ca, so after TaskLoadCar stores a car this works
		 * even before setTransaction runs again.
		 */
		public void setLifeMileage(String text) {
			ModelCar ca = trans.getCar();

			if (ca != null) {

				if (ca.getEndurance() != null && !ca.getEndurance().isEmpty()) {

					// At or below 20%, negatives included, the line is red; 21 to 89% is orange;
					// 90 to 100% is blue; above 100% is blue and shown capped, so 120 prints as
					// [100%].
					if (lifeMileagePercentage <= 20) {

						tvEdurance
								.setText(Html
										.fromHtml(" <font color='#FF0000'> "
												+ ctx.getResources()
														.getString(
																R.string.car_life_mileage_title)
												+ text
												+ ctx.getResources()
														.getString(
																R.string.kilometer)
												+ " ["
												+ lifeMileagePercentage
												+ "%] </font> "));
					} else if ((20 < lifeMileagePercentage)
							&& (lifeMileagePercentage < 90)) {

						tvEdurance
								.setText(Html
										.fromHtml(" <font color='#FFAD00'> "
												+ ctx.getResources()
														.getString(
																R.string.car_life_mileage_title)
												+ text
												+ ctx.getResources()
														.getString(
																R.string.kilometer)
												+ " ["
												+ lifeMileagePercentage
												+ "%] </font> "));
					} else if ((90 <= lifeMileagePercentage)
							&& (lifeMileagePercentage <= 100)) {
						tvEdurance
								.setText(Html
										.fromHtml(" <font color='#0089F4'> "
												+ ctx.getResources()
														.getString(
																R.string.car_life_mileage_title)
												+ text
												+ ctx.getResources()
														.getString(
																R.string.kilometer)
												+ " ["
												+ lifeMileagePercentage
												+ "%] </font> "));
					} else if (lifeMileagePercentage > 100) {
						tvEdurance
								.setText(Html
										.fromHtml(" <font color='#0089F4'> "
												+ ctx.getResources()
														.getString(
																R.string.car_life_mileage_title)
												+ text
												+ ctx.getResources()
														.getString(
																R.string.kilometer)
												+ " [100%] </font> "));
					}
				} else {
					// With no endurance the text argument is ignored and the line reads 0 km at 0%
					// in red.
					tvEdurance
							.setText(Html
									.fromHtml(" <font color='#FF0000'> "
											+ ctx.getResources()
													.getString(
															R.string.car_life_mileage_title)
											+ "0"
											+ ctx.getResources()
													.getString(
															R.string.kilometer)
											+ " [0%] </font> "));
				}

			}

		}

		public void setIsCharging(String text) {

			// Only "1" means charging and shows blue; any other value, including "0", shows orange
			// as not charging. Callers never pass null.
			if (text.equals("1")) { // charging
				tvIsCharging.setText(Html
						.fromHtml("<font color='#0094F2'> "
								+ ctx.getResources().getString(
										R.string.car_charging)
								+ " </font> "));
				tvIsCharging.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_blue_border));
			} else {
				tvIsCharging.setText(Html
						.fromHtml("<font color='#FFB059'> "
								+ ctx.getResources().getString(
										R.string.car_uncharging)
								+ " </font> "));
				tvIsCharging.setBackground(ctx.getResources().getDrawable(
						R.drawable.transaction_orange_border));
			}

		}

		public void setBegin(String text) {
			tvBegin.setText(text);
		}

		public void setEnd(String text) {
			tvEnd.setText(text);
		}

		public void setTvFromHomebase(String text) {
			tvFromHomebase.setText(text);
		}

		public void setTvToHomebase(String text) {
			tvToHomebase.setText(text);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Without a transaction there is no list to hand back and nothing to load or refresh.
		if (trans != null) {
			// The list is handed back as page PAGE_USE_CAR's parameter, so the list page can restore it with
			// the my_order title when back returns to it (back shows it before this page pauses).
			pageManager.setPageParam(PageManager.PAGE_USE_CAR, new Object[] {
					-1, R.string.my_order, transactions });
			// The first load runs at once; the timer started next repeats it every minute while
			// the page stays resumed.
			loadTransDetail();

			triggerRefreshTransaction();
		}
	}

	@Override
	public void onPause() {
		// Only the timer is cancelled here; onResume schedules it again with a fresh one-minute
		// delay.
		suspendTransaction();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The page is not shown again, so the scheduler thread is released.
		scheduledExecutorService.shutdownNow();
		super.onDestroy();
	}

}

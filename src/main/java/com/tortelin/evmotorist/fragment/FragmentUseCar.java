/*
 * Lists the user's transactions for one status code and lets a row open either a detail page or
 * the remote-control page. The list is reloaded on resume and then on a one-minute schedule. The
 * scheduler thread only posts work to the main thread, where a TaskGetBookedCar fetches the data
 * in the background and refills the shared list the adapter shows. PageManager parameters can
 * supply the status, the title and a preloaded list, and a preloaded list skips fetching until the
 * first timer tick. initVars() must run before bindViews(), because bindViews() uses the adapter
 * it creates.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.TransactionAdapter;
import com.tortelin.evmotorist.enums.TransactionStatus;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.transaction.ModelTransaction;
import com.tortelin.evmotorist.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FragmentUseCar extends BaseFragment {

	final String TAG = FragmentUseCar.class.getSimpleName();
	
	/**
	 * The value is in minutes and serves as both the initial delay and the delay between runs.
	 */
	private static final int FREQUENCY_OF_REFRESH_TRANS = 1; // 1 min
	/**
	 * Static, so every instance shares it; it holds a string resource id that is forwarded to the
	 * remote-control page.
	 */
	public static int title;
	List<ModelTransaction> transactions;
	
	ViewHolder viewHolder;
	PageManager pageManager;
	TaskGetBookedCar taskGetBookedCar;
	TransactionAdapter transactionAdapter;
	ScheduledExecutorService scheduledExecutorService;
	ScheduledFuture scheduledFuture;
	Runnable timerTask;
	
	protected int targetStatus = 1; // 見 enums.TransactionStatus
	/**
	 * Cleared when page params supply a list; each timer tick sets it back to true, so a preloaded
	 * list lasts until the first tick.
	 */
	boolean needsToReloadTrans = true;
	/**
	 * True for loads started in onResume(), false for timer loads, so only the first shows the
	 * loading overlay.
	 */
	boolean showProgress = true;
	Handler uiHandler;

	@Override
	public void onResume() {
		Log.d(MotoristActivity2.TAG, "FragmentUseCar onResume()");
		Utils.loginIfNecessary(this.ctx);
		showProgress = true;
		getBookedCars();
		triggerRefreshTransaction();
		super.onResume();
	}


	@Override
	public void onPause() {
		suspendTransaction();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The page is not shown again, so the scheduler thread is released.
		scheduledExecutorService.shutdownNow();
		super.onDestroy();
	}


	@Override
	public void initVars(Activity ctx) {
		this.pageManager = PageManager.getInstance();
		transactions = new ArrayList<ModelTransaction>();
		transactionAdapter = new TransactionAdapter(this.ctx, transactions);
		
		// The scheduler runs timerTask off the main thread, but AsyncTask.execute() and view
		// updates must happen on the main thread, so getBookedCars() posts through this handler.
		this.uiHandler = new Handler(Looper.getMainLooper()); 
		scheduledExecutorService = Executors.newScheduledThreadPool(1);
		timerTask = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "timerTask is fired");
				needsToReloadTrans = true;
				showProgress = false;
				getBookedCars();
			}
		};
		
	}

	@Override
	public View bindViews(LayoutInflater inflater, ViewGroup container) {
		View ret = inflater.inflate(R.layout.fragment_use_car, container, false);
		this.viewHolder = new ViewHolder(ret);
		this.viewHolder.setLvTransactionAdapter(this.transactionAdapter);
		loadPageManagerParams();
		return ret;
	}

	public void loadPageManagerParams() {
		// Expected layout: [Integer status, Integer title resource, optional
		// List<ModelTransaction>]; null falls back to status 1 and the use_car title.
		Object[] params = (Object[]) this.pageManager.getPageParam(PageManager.PAGE_USE_CAR);
		if (params != null) {
			targetStatus = (Integer) params[0];
			title = (Integer) params[1];
			if (params.length == 3) {
				// The caller's list object becomes the shared list, so later loads clear and
				// refill that same object.
				transactions = (List<ModelTransaction>) params[2];
				transactionAdapter.setTransactions(transactions);
				viewHolder.setLvTransactionVisibility(View.VISIBLE);
				Log.d(TAG, String.format("loadPageManagerParams() size of transactions=%d", transactions.size()));
				needsToReloadTrans = false;
			}
		} else {
			targetStatus = 1; // 見 enums.TransactionStatus
			title = R.string.use_car;
		}
	}

	/**
	 * 使用排程器定期執行getBookedCars(),
	 * 	 在onResume()時將Task放入排程器, onPause()時將Task取消
	 */
	
	private void triggerRefreshTransaction() {
		Log.d(TAG, "triggerRefreshTransaction() is called");
		// Cancelling first keeps a repeated resume from leaving two schedules running; true may
		// interrupt a tick in progress.
		if(scheduledFuture != null) {
			scheduledFuture.cancel(true);
		}
		// With a resume at t=0, the first tick fires at 1 min, and each later tick fires 1 min
		// after the previous one finishes.
		scheduledFuture = scheduledExecutorService.scheduleWithFixedDelay(timerTask, 
				FREQUENCY_OF_REFRESH_TRANS, FREQUENCY_OF_REFRESH_TRANS, TimeUnit.MINUTES);
	}
	
	private void suspendTransaction() {
		Log.d(TAG, "suspendTransaction() is called");
		if(scheduledFuture != null) {
			scheduledFuture.cancel(true);
		}
	}

	private void getBookedCars() {
		this.uiHandler.post(new Runnable(){
			@Override
			public void run() {
				if (needsToReloadTrans) {
					// A cancelled AsyncTask gets onCancelled() instead of onPostExecute(), so only
					// the newest load updates the list.
					if (taskGetBookedCar != null){
						taskGetBookedCar.cancel(true);
					}
						taskGetBookedCar = new TaskGetBookedCar();
						taskGetBookedCar.execute(targetStatus);
				}
			}
		});
	}

	private void switch2RemoteControlWhenNecessary() {
		this.uiHandler.post( new Runnable(){
			@Override
			public void run() {
				// Runs only when exactly one transaction is loaded and it is BOOKED or ACTIVATED.
				// For example, a single booked item triggers a click on row 0, while two items
				// trigger nothing.
				if (transactionAdapter.getCount() == 1 && 
						(transactionAdapter.getItem(0).getStatus() == TransactionStatus.BOOKED || 
						 transactionAdapter.getItem(0).getStatus() == TransactionStatus.ACTIVATED)) {
					viewHolder.lvTransactionPerformItemClick(0);
				}
			}
		});
	}

	class TaskGetBookedCar extends AsyncTask<Object, Void, List<ModelTransaction>> {

		@Override
		protected void onPreExecute() {
			// Timer-driven refreshes run without the loading overlay.
			if (showProgress) {
				App.showLoading(true);
			}
			super.onPreExecute();
		}

		@Override
		protected List<ModelTransaction> doInBackground(Object... params) {
			// params[0] is targetStatus, passed in by getBookedCars().
			return Utils.getTransactions((Integer)params[0]);
		}

		@Override
		protected void onPostExecute(List<ModelTransaction> result) {
			// The overlay is hidden even for timer loads that never showed it.
			App.showLoading(false);
			Log.d(TAG, String.format("TaskGetBookedCar.onPostExecute"));
			// A null result keeps the current list and only shows a toast; an empty list instead
			// switches to the empty prompt.
			if (result == null) {
				Toast.makeText(FragmentUseCar.this.ctx, 
						FragmentUseCar.this.ctx.getString(R.string.has_no_booked_car), Toast.LENGTH_LONG).show();
			} else {
				// Clearing and refilling keeps the same list object that the adapter and the
				// row-click handler index into.
				transactions.clear();
				transactions.addAll(result);
				transactionAdapter.setTransactions(transactions);
				if (transactions.size() > 0) {
					viewHolder.setLvTransactionVisibility(View.VISIBLE);
				} else {
					viewHolder.setLvTransactionVisibility(View.GONE);
				}
				switch2RemoteControlWhenNecessary();
			}
			super.onPostExecute(result);
		}
	}

	class ViewHolder {
		ListView lvTransaction;
		RelativeLayout rlEmptyPrompt;

		RelativeLayout rlOrderNow;
		RelativeLayout rlRentalFlowIntro;
		RelativeLayout rlContactCallCenter;
		View.OnClickListener onClickListener;
		
		/**
		 * initVars() must come before bindEvents(), because the shared click listener is created
		 * there.
		 */
		public ViewHolder(View ret) {
			initVars();
			bindViews(ret);
			bindEvents();
		}
		
		private void initVars() {
			onClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.rl_order_now:
						pageManager.switchPage(PageManager.PAGE_PICK_CAR);
						break;
					case R.id.rl_contact_callcenter:
						Utils.makeCall2CallCenter(ctx);
						break;
					}				
				}
			};
		}

		private void bindViews(View ret) {
			this.lvTransaction = (ListView) ret.findViewById(R.id.lv_transaction);
			this.rlEmptyPrompt = (RelativeLayout) ret.findViewById(R.id.rl_empty_prompt);
			this.rlOrderNow = (RelativeLayout) ret.findViewById(R.id.rl_order_now);
			this.rlOrderNow.setClickable(true);
			this.rlRentalFlowIntro = (RelativeLayout) ret.findViewById(R.id.rl_flow_intro);
			this.rlRentalFlowIntro.setClickable(true);
			this.rlContactCallCenter = (RelativeLayout) ret.findViewById(R.id.rl_contact_callcenter);
			this.rlContactCallCenter.setClickable(true);
			
			// The page starts with the loading overlay hidden and the empty prompt shown until a
			// load fills the list.
			App.showLoading(false);
			setLvTransactionVisibility(View.GONE);
		}

		private void bindEvents() {
			this.rlOrderNow.setOnClickListener(onClickListener);
			this.rlRentalFlowIntro.setOnClickListener(onClickListener);
			this.rlContactCallCenter.setOnClickListener(onClickListener);
			this.lvTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.d(TAG, String.format("lvTransaction.onItemClick"));
					if (view != null) {
						// The drawing cache must be enabled to read the row's bitmap; its bytes go
						// to the remote-control page as the row image.
						view.setDrawingCacheEnabled(true);
						byte[] cachedImageByteArray = Utils.bmp2ByteArray(view.getDrawingCache());
						view.setDrawingCacheEnabled(false);
						// position indexes the same list the adapter displays, so row and
						// transaction match.
						ModelTransaction transaction = transactions.get(position);
						if (transaction != null) {
							// Finished or other statuses open page PAGE_MY_TRANSACTION_DETAIL with
							// the list and position; booked or activated ones open page
							// PAGE_REMOTE_CONTROL_CAR, which also gets the row image and title.
							if (transaction.getStatus() != TransactionStatus.BOOKED
									&& transaction.getStatus() != TransactionStatus.ACTIVATED) {
								pageManager.switchPage(PageManager.PAGE_MY_TRANSACTION_DETAIL, new Object[]{transactions, position});
							} else {
								pageManager.switchPage(PageManager.PAGE_REMOTE_CONTROL_CAR, new Object[]{cachedImageByteArray, transactions,
										position, title});
							}
						}
					}
				}
			});
		}
		
		public void setLvTransactionAdapter(TransactionAdapter transactionAdapter) {
			Log.d(TAG, String.format("setLvTransactionAdapter"));
			this.lvTransaction.setAdapter(transactionAdapter);
		}

		/**
		 * Exactly one of the list and the empty prompt is visible; any value other than VISIBLE
		 * shows the prompt.
		 */
		public void setLvTransactionVisibility(int visibility) {
			if (visibility == View.VISIBLE) {
				this.rlEmptyPrompt.setVisibility(View.GONE);
				this.lvTransaction.setVisibility(visibility);
			} else {
				this.lvTransaction.setVisibility(View.GONE);
				this.rlEmptyPrompt.setVisibility(View.VISIBLE);
			}
		}
		
		public void lvTransactionPerformItemClick(int position) {
			Log.d(TAG, String.format("lvTransactionPerformItemClick"));
			// getChildAt() counts visible rows, so it returns null if the list has not laid out
			// row 0 yet; onItemClick then does nothing because of its null check.
			this.lvTransaction.performItemClick(this.lvTransaction.getChildAt(position), position, position);
		}
	}
}

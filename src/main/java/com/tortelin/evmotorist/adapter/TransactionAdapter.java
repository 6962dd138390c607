/*
 * Feeds a ListView with one row per transaction, showing the car model, plate, status, times and
 * homebases. The adapter keeps its own copy of the transactions, refilled by setTransactions, and
 * every call there ends with notifyDataSetChanged. getView reuses rows through a ViewHolder kept
 * in the row's tag. The holder redraws only when handed a different transaction object. It loads
 * the model icon with TaskLoadCarModelImage and cancels the load it started before, so a recycled
 * row does not receive an older icon.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.model.transaction.ModelTransaction;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {

    final static String TAG = TransactionAdapter.class.getSimpleName();
    Context ctx;
    LayoutInflater inflater;
    /**
     * Owned by the adapter: callers' lists are copied in, and getTransactions returns this same
     * list, not a copy.
     */
    List<ModelTransaction> transactions = new ArrayList<ModelTransaction>();

    public TransactionAdapter(Context ctx, List<ModelTransaction> transactions) {
        Log.d(TAG, "TransactionAdapter()");
        this.ctx = ctx;
        this.inflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setTransactions(transactions);
    }

    public void setTransactions(List<ModelTransaction> transactions) {
        Log.d(TAG, "setTransactions()");
        // Copies only when given another list or one of another size; passing back the adapter's
        // own list skips the copy, which would otherwise empty it through clear() before addAll.
        // The argument must not be null.
        if (this.transactions != transactions || this.transactions.size() != transactions.size()) {
            this.transactions.clear();
            this.transactions.addAll(transactions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.d(TAG, String.format("getCount() %d", transactions == null ? 0 : transactions.size()));
        return transactions != null ? transactions.size() : 0;
    }

    @Override
    public ModelTransaction getItem(int position) {
        Log.d(TAG, "getItem()");
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        Log.d(TAG, "getItemId()");
        // The position doubles as the id, so ids do not stay with a transaction when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView()");
        ModelTransaction transaction = getItem(position);
        ViewHolder viewHolder;
        // A new row gets a holder that binds its views and fills them; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_transaction_item, null);
            viewHolder = new ViewHolder(convertView, transaction);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // For a new row this repeats the constructor's call and does nothing, since the holder
        // already holds this transaction.
        viewHolder.setTransaction(transaction);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // 无论什么状态，都可以进入详细信息窗口
        return true;
    }

    public List<ModelTransaction> getTransactions() {
        return transactions;
    }

    /**
     * Holds one row's views plus the transaction and car it currently shows and the icon task it
     * last started, so a recycled row can tell whether it needs redrawing and can cancel its stale
     * icon load.
     */
    class ViewHolder {
        ModelTransaction trans;
        ModelCar ca; // ca是车辆信息
        ImageView ivIcon;
        ImageView ivCarType;
        TextView tvModelName;
        TextView tvLicensePlate;
        TextView tvAuthenCode;
        TextView tvStatus;
        TextView tvEdurance;
        TextView tvBegin;
        TextView tvEnd;
        TextView tvFromHomebase;
        TextView tvToHomebase;

        TaskLoadCarModelImage taskLoadModelImage;

        public ViewHolder(View view, ModelTransaction transaction) {
            Log.d(TAG, "ViewHolder()");
            bindViews(view);
            setTransaction(transaction);
        }

        private void bindViews(View view) {
            Log.d(TAG, "ViewHolder.bindViews()");
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            ivCarType = (ImageView) view.findViewById(R.id.iv_car_type);
            tvModelName = (TextView) view.findViewById(R.id.tv_model_name);
            tvLicensePlate = (TextView) view.findViewById(R.id.tv_license_plate);
            tvAuthenCode = (TextView) view.findViewById(R.id.tv_authen_code);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvEdurance = (TextView) view.findViewById(R.id.tv_life_mileage);
            // The endurance text starts hidden; setLifeMileage changes only its text, not its
            // visibility.
            tvEdurance.setVisibility(View.GONE);
            tvBegin = (TextView) view.findViewById(R.id.tv_begin);
            tvEnd = (TextView) view.findViewById(R.id.tv_end);
            tvFromHomebase = (TextView) view.findViewById(R.id.tv_from_homebase);
            tvToHomebase = (TextView) view.findViewById(R.id.tv_to_homebase);
        }

        private void setTransaction(ModelTransaction transaction) {
            Log.d(TAG, "ViewHolder.setTransaction()");
            // Compared by reference: the same object skips all work, including restarting the icon
            // load, while an equal but new object is redrawn in full.
            if (trans != transaction) {
                trans = transaction;

                ModelCar car = trans.getCar();
                if (ca != car) {
                    ca = car;
                }

                ModelCarModel carModel = transaction.getCarModel();
                String licensePlateNo = transaction.getCarNo();

                // Car data wins: its model replaces the transaction's model even when the car's
                // model is null, while its plate replaces the transaction's only when present.
                if (car != null) {
                    carModel = car.getModel();
                    if (car.getLicensePlateNo() != null) {
                        licensePlateNo = car.getLicensePlateNo();
                    }
                }
                setLicensePlate(licensePlateNo);
                // 模型数据存在的话进行设置
                if (carModel != null) {
                    loadCarModelImage(carModel);
                    // Type 0 gets the oil icon and any other type the bolt icon.
                    int carTypeResId = carModel.getType() == 0 ? R.drawable.icon_oil : R.drawable.icon_bolt;
                    Log.d(TAG, String.format("ViewHolder.setTransaction() carTypeResId=%d", carTypeResId));
                    setIvCarType(carTypeResId);
                    setModelName(carModel.getName());
                } else {
                    // Without a model the row shows none of the previous transaction's car, and a
                    // download of its icon still running is cancelled.
                    loadCarModelImage(null);
                    ivIcon.setImageResource(R.drawable.demo_car);
                    ivCarType.setImageDrawable(null);
                    setModelName("");
                }
                setAuthenCode(trans.getAuthenCode() != null ? trans.getAuthenCode() : "");
                // Status, begin time and end time are dereferenced without checks, so every
                // transaction must carry them; setStatus reads trans, which is why trans is
                // assigned first.
                setStatus(trans.getStatus().getStringResId());
                setBegin(trans.getBeginTime().toString());
                setEnd(trans.getEndTime().toString());
                // Missing homebases show as empty text instead of leaving the previous row's names
                // in a recycled view.
                String fromHomeBase = trans.getFromHomebase() != null ? trans.getFromHomebase().getName() : "";
                setTvFromHomebase(fromHomeBase);
                setTvToHomebase(trans.getToHomebase() != null ? trans.getToHomebase().getName() : "");
            }
        }

        private void loadCarModelImage(ModelCarModel carModel) {
            // A cancelled AsyncTask never reaches onPostExecute, so the old icon cannot land in
            // this row after it shows another transaction; cancel(true) may also interrupt the
            // running download.
            if (taskLoadModelImage != null && !taskLoadModelImage.isCancelled()) {
                taskLoadModelImage.cancel(true);
            }
            if (carModel != null) {
                String iconUrl = carModel.getimgUrl();
                // With no URL no task starts and the icon view keeps whatever it showed before.
                if (iconUrl != null) {
                    Log.d(TAG, String.format("loadCarModelImage() carModel=%s , iconUrl=%s", carModel.dump(), iconUrl));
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
         * The text comes from resId but the colours from trans.getStatus(), so trans must already
         * be set. Any status without a case keeps the colour and border left on the view, which on
         * a recycled row are those of its earlier transaction.
         */
        public void setStatus(int resId) {
            tvStatus.setText(resId);
            // Groups: BOOKED and ACTIVATED green; CAR_RETURNED, CANCELLED, FINISHED and UNDEFINED
            // orange; GOT_TO_DEAL_WITH and NOT_PAID red; REFOUNDED and ABANDONED blue.
            switch (trans.getStatus()) {
            case BOOKED:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_green));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_green_border));
                break;
            case ACTIVATED:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_green));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_green_border));
                break;
            case CAR_RETURNED:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_orange));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_orange_border));
                break;
            case CANCELLED:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_orange));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_orange_border));
                break;
            case FINISHED:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_orange));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_orange_border));
                break;
            case GOT_TO_DEAL_WITH:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_red));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_red_border));
                break;
            case REFOUNDED:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_blue));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_blue_border));
                break;
            case ABANDONED:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_blue));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_blue_border));
                break;
            case NOT_PAID:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_red));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_red_border));
                break;
            case UNDEFINED:
                tvStatus.setTextColor(ctx.getResources().getColor(R.color.status_orange));
                tvStatus.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_orange_border));
                break;
            default:
                break;
            }
        }

        // 里程数小于30	红色 #FF0000
        // 30小于里程数小于70	橙色 #FFAD00
        // 里程数大于70	蓝色 #0089F4
        public void setLifeMileage(String text) {
            // The colour follows the car's endurance, while the number shown is the text argument;
            // ca must be set, and a non-numeric endurance makes Integer.valueOf throw
            // NumberFormatException.
            if (ca.getEndurance() != null && !"".equals(ca.getEndurance())) {
                int lifeMileage = Integer.valueOf(ca.getEndurance());

                // Exactly 30 or 70 matches none of the branches and leaves the earlier text in
                // place; 45, for example, is orange and 12 is red.
                if (lifeMileage < 30) {
                    tvEdurance.setText(Html.fromHtml(" <font color='#FF0000'> "
                            + ctx.getResources().getString(R.string.car_life_mileage_title) + text
                            + ctx.getResources().getString(R.string.kilometer) + " </font> "));
                } else if (30 < lifeMileage && lifeMileage < 70) {
                    tvEdurance.setText(Html.fromHtml(" <font color='#FFAD00'> "
                            + ctx.getResources().getString(R.string.car_life_mileage_title) + text
                            + ctx.getResources().getString(R.string.kilometer) + " </font> "));
                } else if (70 < lifeMileage) {
                    tvEdurance.setText(Html.fromHtml(" <font color='#0089F4'> "
                            + ctx.getResources().getString(R.string.car_life_mileage_title) + text
                            + ctx.getResources().getString(R.string.kilometer) + " </font> "));
                }
            } else {
                // A null or empty endurance shows 0 in red and ignores text.
                tvEdurance
                        .setText(Html.fromHtml(" <font color='#FF0000'> "
                                + ctx.getResources().getString(R.string.car_life_mileage_title) + "0"
                                + ctx.getResources().getString(R.string.kilometer) + " </font> "));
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

}

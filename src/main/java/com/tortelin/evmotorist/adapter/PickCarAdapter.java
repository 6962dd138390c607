/*
 * Builds the rows of a car list: each row shows a car's model, type icon, hourly price, plate,
 * distance, home base, battery range and a status label, plus a one-day timeline of when the car
 * is restricted or booked. setCars copies the cars in, records today's date and sizes the
 * per-position bar arrays; getView then creates or reuses a ViewHolder, and its setCar fills the
 * row and repaints the timeline. The timeline stacks two bars in one frame: 24 hour cells that
 * show restrictions in blue and whole booked hours in red, and over them 72 twenty-minute slots
 * that show the part-hours of bookings. The adapter fields for today's date, the current time, the
 * battery percentage and the restriction and booking lists are shared scratch state that setCar
 * fills before it reads them.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;
import com.tortelin.evmotorist.model.vehicle.ModelCarOrders;
import com.tortelin.evmotorist.model.vehicle.ModelCarRestrs;
import com.tortelin.evmotorist.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PickCarAdapter extends BaseAdapter {
	/**
	 * Tag for the debug log written when a model image load starts.
	 */
	static final String TAG = PickCarAdapter.class.getSimpleName();
	
	/**
	 * Battery percentage of the car most recently filled by setCar, shared by all rows; it is set
	 * for a car with an electric model just before setLifeMileage and setOrders read it for that
	 * same car, and only such cars read it.
	 */
	int lifeMileagePercentage = 0;
	/**
	 * Used to read strings and drawables and to create the timeline views.
	 */
	Context ctx;
	
	
    LayoutInflater inflater;
    /**
     * The adapter's own list; setCars copies into it, so adding to or removing from the caller's
     * list does not change the rows.
     */
    List<ModelCar> cars = new ArrayList<ModelCar>();
        
    /**
     * The list argument is not stored; rows appear only after setCars copies a list in, and until
     * then getCount is 0.
     */
    public PickCarAdapter(Context ctx, List<ModelCar> cars) {
        this.ctx = ctx;
        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Sorts in place, nearest first, by the float distance; no change notification is sent here,
     * so shown rows change only when the adapter is next notified or its rows are rebound.
     */
    public void sortByDistance() {
        Collections.sort(cars, new Comparator<ModelCar>() {
            @Override
            public int compare(ModelCar lhs, ModelCar rhs) {
                return Float.compare(lhs.getDistance(), rhs.getDistance());
            }
        });
    }
    
    /**
     * Copies the new cars in when the argument is a different list object or has a different size;
     * passing null, or the list returned by getCars itself, changes nothing.
     */
    public void setCars(List<ModelCar> newCars) {
        if (newCars != null && (cars != newCars || cars.size() != newCars.size())) {
        	cars.clear();
            cars.addAll(newCars);
            // Both bar arrays are indexed by adapter position and sized to the new count, since
            // each new ViewHolder stores its bars at the position it was created for.
            llOrdersKedus = new LinearLayout[cars.size()];
            llKedus = new LinearLayout[cars.size()];
            
            // Today's date is fixed here, not per row, so every row's timeline uses the day of the
            // last accepted setCars.
            setDateSysStr();
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return cars == null ? 0 : cars.size();
    }

    @Override
    public ModelCar getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelCar car = getItem(position);
        ViewHolder holder = null;
         
        // A new row builds its holder, whose constructor creates both timeline bars and fills the
        // row; a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_car_list_item, null);
            holder = new ViewHolder(convertView, car, position);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For a new holder this repeats the constructor's setCar with the same car and so does
        // nothing; for a recycled one it redraws only when the position now holds a different car
        // object.
        holder.setCar(car);
        convertView.setTag(holder);
      
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is enabled, so any row can be selected.
        return true;
    }

    /**
     * Holds one row's views and the two timeline bars built for it, and remembers the car last
     * drawn so setCar can skip redrawing the same car.
     */
    class ViewHolder {
        ModelCar ca;
        TextView tvCarRetrict, tvCarModelName, tvCarRentalPrice, tvLicensePlate, tvDistance;
        TextView tvLifeMileage, tvIsCharging, tvCarHomebase;
        ImageView ivIcon, ivCar, ivCarType;
        Drawable gpsIcon;
        LinearLayout llItemBottom, llKedu, llOrdersKedu;
        ImageView[] ivBGs, ivOrdersBGs;
        FrameLayout flTimeBar;
        TaskLoadCarModelImage taskLoadModelImage;
        String dateRestrsStartStr, dateOrdersStartStr, dateOrdersFinishStr;
        int restrsHoursStart, restrsHoursFinish;
        int restrsMinStart, restrsMinFinish;
        int ordersHoursStart, ordersHoursFinish;
        int ordersMinStart, ordersMinFinish;
        
        /**
         * Order matters: bindViews finds flTimeBar, both bar builders add into it and fill ivBGs
         * and ivOrdersBGs, and only then can setCar paint those cells. The position must be below
         * the count from setCars, because it indexes the per-position bar arrays.
         */
        public ViewHolder(View view, ModelCar ca, int position) {
            bindViews(view);
            bindViewStatus(position, view);
            bindViewTimeBar(position, view);
            
            setCar(ca);
        }
                
        /**
         * tvCarRetrict starts hidden and is shown only when setRestrs receives a non-null
         * restriction list.
         */
        private void bindViews(View view){                   	
            tvCarRetrict = (TextView) view.findViewById(R.id.tv_car_retrict);
            tvCarRetrict.setVisibility(View.GONE);
            tvCarModelName = (TextView) view.findViewById(R.id.tv_car_model_name);
            tvCarRentalPrice = (TextView) view.findViewById(R.id.tv_car_rental_price_hour_content);
            tvLicensePlate = (TextView) view.findViewById(R.id.tv_license_plate);
            tvDistance = (TextView) view.findViewById(R.id.tv_distance);
            tvLifeMileage = (TextView) view.findViewById(R.id.tv_life_mileage);
            tvIsCharging = (TextView) view.findViewById(R.id.tv_is_charging);
             
            tvCarHomebase = (TextView) view.findViewById(R.id.tv_car_homebase);
            
            ivIcon = (ImageView) view.findViewById(R.id.iv_gps_icon);
            ivCar = (ImageView) view.findViewById(R.id.iv_car);
            ivCarType = (ImageView) view.findViewById(R.id.iv_car_type);
             
            llItemBottom = (LinearLayout) view.findViewById(R.id.ll_item_bottom);
            flTimeBar  = (FrameLayout) view.findViewById(R.id.fl_time_bar);
                         
        }
         
        /**
         * Compares by object identity: the same car object is not redrawn even if its fields
         * changed, while a different object is always redrawn.
         */
        private void setCar(ModelCar car) {
            if (ca != car) {
                ca = car;
                // Refreshes the current time that setOrders uses to tell whether a booking is in
                // progress.
                getDateNow();
                // A recycled row may have hidden these for its previous car (a fuel car, no distance).
                tvLifeMileage.setVisibility(View.VISIBLE);
                tvIsCharging.setVisibility(View.VISIBLE);
                tvDistance.setVisibility(View.VISIBLE);
                ModelCarModel model = ca.getModel();
                
                if (model != null) {
                    // Model type 0 gets the oil icon and no range line; any other type gets the
                    // bolt icon and the battery range.
                    int resId = model.getType() == 0 ? R.drawable.icon_oil : R.drawable.icon_bolt;
                
                    if(model.getType() == 0) {
                        tvLifeMileage.setVisibility(View.GONE);
                    } else {
                        String evPortion = ca.getEvBattery();
                        // The battery value is parsed as a whole-number percentage, for example
                        // "85" gives 85; an empty value counts as 0, and a non-numeric one makes
                        // Integer.valueOf throw NumberFormatException.
                        if (!evPortion.isEmpty()) {
                            lifeMileagePercentage = Integer.valueOf(evPortion);
                        } else {
                        	lifeMileagePercentage = 0;
                        }
                        
                        // A missing range is passed as empty text; setLifeMileage then shows the
                        // zero-range line, since it checks the car's own value.
                        setLifeMileage(ca.getEndurance() != null ? ca.getEndurance() : "");
                    }

                    /**
                     * 車型類別
                     */
                    setIvCarType(resId);
                    
                    /**
                     * 車型名稱
                     */
                    setCarModelName(model.getName());
                                             
                    /**
                     * 車型圖
                     */
                    loadCarModelImage(model);
                } else {
                    // A car without a model shows none of the previous car's model, type, image
                    // or range.
                    tvLifeMileage.setVisibility(View.GONE);
                    ivCarType.setImageDrawable(null);
                    setCarModelName("");
                    loadCarModelImage(null);
                    ivCar.setImageResource(R.drawable.demo_car);
                }               
                /**
                 * 車輛租賃價格
                 */
                setCarRentalPrice(ca.getHourPrice());
                
                /**
                 * 車牌
                 */
                setLicensePlate(ca.getLicensePlateNo() != null ? ca.getLicensePlateNo() : "");
          
                /**
                 * 距離
                 */
                if (ca.getDistance() == 0) {
                    // A zero distance is treated as unknown; INVISIBLE keeps the field's space so
                    // the row layout does not shift.
                    tvDistance.setVisibility(View.INVISIBLE);
                } else if (ca.getDistance() < 1000) {
                	// Under 1000 metres the value is rounded to whole metres, for example 850.4
                	// shows "850 m".
                	setDistance(String.format("%.0f", ca.getDistance()) + " m");
                } else {
                    // From 1000 up it is shown in kilometres with two decimals, for example 1234
                    // shows "1.23 km".
                    setDistance(String.format("%.2f", ca.getDistance() / 1000) + " km");
                }
              
                /**
                 * 所屬場站
                 */
                ModelHomebase homeBase = ca.getHomebase();
                // A car without a home base shows an empty name, clearing the previous car's.
                setCarHomebase(homeBase != null ? homeBase.getName() : "");
                		
                // Both bars are reset before painting, because a recycled row still carries the
                // previous car's restriction and booking colours.
                for (int i = 0; i < 24; i++) {
                    ivBGs[i].setImageResource(R.drawable.grey_border);
                }
                
                for (int i = 0; i < 72; i++) {
                	ivOrdersBGs[i].setImageResource(R.drawable.transparent_border);
                }
                
                /**
                 * 限制使用時段 & 預約使用時段
                 */
                setRestrs(dateSysStr, ca);
                // Runs after setRestrs so booked hours paint red over any blue restriction cells
                // on the same hour bar.
                setOrders( dateSysStr, ca);
            }
        }
         
        /**
         * 限制使用時段
         */
		private void setRestrs(String dateSysStr, ModelCar ca) {
			// restrsList is an adapter field shared by all rows and overwritten for each car
			// drawn.
			restrsList = new ArrayList<ModelCarRestrs>();
    		restrsList = ca.getRestrs();
    		
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    		
    		// Any non-null list, even an empty one, shows the restriction label; a null list hides
    		// it and leaves the hour cells grey.
    		if(restrsList != null) {
    			tvCarRetrict.setVisibility(View.VISIBLE);
    			
    			for (int i = 0; i < restrsList.size(); i++) {
         			ModelCarRestrs carRestrs = restrsList.get(i);
         			
         			Timestamp restrsTimeStart = carRestrs.getRestrsTimeStart();
         			Timestamp restrsTimeFinish = carRestrs.getRestrsTimeFinish();
         			Date dateRestrsStart = new Date();
         			dateRestrsStart = restrsTimeStart;
    		
         			// Dates are compared as zero-padded yyyy-MM-dd text, whose string order
         			// matches date order, so compareTo tells before, same day or after today.
         			dateRestrsStartStr = sdf.format(dateRestrsStart);
         			String dateRestrsFinishStr = sdf.format(restrsTimeFinish);
         			// Timestamp.getHours gives the local-time hour (0 to 23), which is used
         			// directly as the hour-cell index. A restriction running over midnight is
         			// drawn from 0:00 or up to 24:00.
         			restrsHoursStart = dateSysStr.equals(dateRestrsStartStr) ? restrsTimeStart.getHours() : 0;
         			restrsHoursFinish = dateSysStr.equals(dateRestrsFinishStr) ? restrsTimeFinish.getHours() : 24;
        
         			// Only restrictions reaching into today are painted. Hours from start up to
         			// finish are filled, finish excluded. For example, 08:00 to 11:00 fills cells
         			// 8, 9 and 10.
         			if(dateRestrsStartStr.compareTo(dateSysStr) <= 0 && dateRestrsFinishStr.compareTo(dateSysStr) >= 0) {
         				// Only the finish hour is used, not its minutes, so a restriction from
         				// 08:00 to 10:30 fills cells 8 and 9; one from yesterday 22:00 to today
         				// 03:00 starts at 0 and fills cells 0 to 2.
         				for (int j = restrsHoursStart ; j < restrsHoursFinish; j++) {
        					ivBGs[j].setImageResource(R.drawable.blue_bg_grey_border);
        				}
         			}
         		}
    		} else {
    			tvCarRetrict.setVisibility(View.GONE);
    			for (int i = 0; i < 24; i++) {
                    ivBGs[i].setImageResource(R.drawable.grey_border);
                }
        	}
		}
		
		/**
		 * 已預約使用時段
		 */
		private void setOrders(String dateSysStr, ModelCar ca) {
			// ordersList is an adapter field shared by all rows and overwritten for each car
			// drawn.
			ordersList =  new ArrayList<ModelCarOrders>();
			ordersList = ca.getOrders();
    		
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			// Each booking is first checked against the current time for the status label, then
			// painted on the timeline if it touches today.
			if (ordersList != null && !ordersList.isEmpty()) {
				boolean isRentaled = false;
				
				for (int i = 0; i < ordersList.size(); i++) {
		         	ModelCarOrders carOrders = ordersList.get(i);
		         	
		         	Timestamp ordersTimeStart = carOrders.getOrdersTimeStart();
		         	Timestamp ordersTimeFinish = carOrders.getOrdersTimeFinish();
		         	Date dateOrdersStart = new Date();
		 			Date dateOrdersFinish = new Date();
		         	dateOrdersStart = ordersTimeStart;
		         	dateOrdersFinish = ordersTimeFinish;
		         	
		         	// Positive usage time means the booking has started and positive pending time
		         	// means it has not finished; both positive means the car is in use now, for
		         	// example a 10:00 to 12:00 booking checked at 11:00.
		         	long dUsageTime = dateNow.getTime() - dateOrdersStart.getTime();
		         	long dPendingTime = dateOrdersFinish.getTime() - dateNow.getTime();
		         	
		         	if (dUsageTime > 0 && dPendingTime > 0) {
		         		tvIsCharging.setText(Html.fromHtml("<font color='#E21A1D'> "+
		        				ctx.getResources().getString(R.string.car_renting_text)+
		        			" </font> "));
		        		tvIsCharging.setTextSize(14);
		        		tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_red_border));
		        		
		        		isRentaled = true;
		         	} else {
		         		// Once a current booking has set the renting label, later non-current
		         		// bookings leave it alone; a current booking found after others overwrites
		         		// whatever they set.
		         		if (isRentaled == false) {
		         			// A fuel car or one without a model shows no charging status; an
		         			// electric car above 90% shows the full label, otherwise the car's
		         			// charging flag picks charging or not, with a missing flag read as
		         			// "0".
		         			if(ca.getModel() == null || ca.getModel().getType() == 0) {
		         				tvIsCharging.setVisibility(View.GONE);
		         			} else {
		         				if(lifeMileagePercentage > 90) {
		         					tvIsCharging.setText(Html.fromHtml("<font color='#00D062'> "+
		    								ctx.getResources().getString(R.string.car_charging_full)+
		    							" </font> "));
		         					tvIsCharging.setTextSize(10);
		         					tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_green_border));
		         				} else {
		         					setIsCharging(ca.getIscharging() != null ? ca.getIscharging() : "0");
		         				}
		         			}		         			
		         		}         		
		         	}
		         	
		         	dateOrdersStartStr = sdf.format(dateOrdersStart);
		 			dateOrdersFinishStr = sdf.format(dateOrdersFinish);
		 			
		 			// getHours and getMinutes give local-time values; setOrdersKedu paints
		 			// part-hours only for minutes 0, 20 or 40.
		 			ordersHoursStart = ordersTimeStart.getHours();
         			ordersHoursFinish = ordersTimeFinish.getHours();
		         	
         			ordersMinStart = ordersTimeStart.getMinutes();
         			ordersMinFinish = ordersTimeFinish.getMinutes();
		         	
		         	// An order starting today but ending another day is drawn up to 24:00. One
		         	// ending today is drawn from 0:00. One that began before today and ends after
		         	// it is drawn as the whole day; one wholly on other days is not drawn.
		         	if (dateOrdersStartStr.equals(dateSysStr)) {
		  				// Start and finish on different days: paint from the start time up to
		  				// 24:00, passed as hour 24 with minute 0.
		  				if (!dateOrdersStartStr.equals(dateOrdersFinishStr)) {
		 					int hoursStart = ordersHoursStart;
		 					int hoursFinish = 24;
		 					int minStart = ordersMinStart;
		 					int minFinish = 0;
		 					
		 					setOrdersKedu(hoursStart, hoursFinish, minStart, minFinish);
		 				} else {
		 				
		 					int hoursStart = ordersHoursStart;
		 					int hoursFinish = ordersHoursFinish;
		 					int minStart = ordersMinStart;
		 					int minFinish = ordersMinFinish;
		 					
		 					setOrdersKedu(hoursStart, hoursFinish, minStart, minFinish);
		 				}
		 			} else if (dateOrdersFinishStr.equals(dateSysStr)) {
		 				int hoursStart = 0;
		 				int hoursFinish = ordersHoursFinish;
		 				int minStart = 0;
		 				int minFinish = ordersMinFinish;
	 					
	 					setOrdersKedu(hoursStart, hoursFinish, minStart, minFinish);
		 			} else if (dateOrdersStartStr.compareTo(dateSysStr) < 0 && dateOrdersFinishStr.compareTo(dateSysStr) > 0) {
		 				int hoursStart = 0;
		 				int hoursFinish = 24;
		 				int minStart = 0;
		 				int minFinish = 0;
	 					
	 					setOrdersKedu(hoursStart, hoursFinish, minStart, minFinish);
		 			}
		         } 
			} else {
				// With no bookings the slot bar is cleared and the status label uses the same
				// charging logic as a booking that is not current.
				for (int i = 0; i < 72; i++) {
                   	ivOrdersBGs[i].setImageResource(R.drawable.transparent_border);
				}
				
				if(ca.getModel() == null || ca.getModel().getType() == 0) {
     				tvIsCharging.setVisibility(View.GONE);
     			} else {
     				if(lifeMileagePercentage > 90) {
     					tvIsCharging.setText(Html.fromHtml("<font color='#00D062'> "+
								ctx.getResources().getString(R.string.car_charging_full)+
							" </font> "));
     					tvIsCharging.setTextSize(10);
     					tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_green_border));
     				} else {
     					setIsCharging(ca.getIscharging() != null ? ca.getIscharging() : "0");
     				}
     			}		  
			}
		}
		
		/**
		 * Paints one order span on both bars. Minutes must be 0, 20 or 40; any other value leaves
		 * that side's index at 0. Example: 09:20 to 11:40 gives slots 28 to 29 (09:20 to 10:00),
		 * hour cell 10, and slots 33 to 34 (11:00 to 11:40); 09:20 to 09:40 gives slot 28 only.
		 */
		private void setOrdersKedu(int hoursStart, int hoursFinish, int minStart, int minFinish) {
			// Slot indexes count twenty-minute steps from midnight, slot = hour * 3 + minute / 20,
			// so slot 3h is the start of hour h and lines up with hour cell h.
			int orderMinStart = 0;
			int orderMinFinish = 0;
			int hoursStartInt = 0;
			int hoursFinishInt = 0;
			
			// A start on the hour begins the whole-hour cells at that hour; a start at :20 or :40
			// begins them at the next hour and leaves the part-hour to the slots. For 09:40 the
			// start slot is 29 and whole hours begin at 10.
			switch (minStart) {
				case 0:
					orderMinStart = hoursStart * 3;
					hoursStartInt = hoursStart;
					break;
				case 20:
					orderMinStart = (hoursStart * 3) + 1;
					hoursStartInt = hoursStart + 1;
					break;
				case 40:
					orderMinStart = (hoursStart * 3) + 2;
					hoursStartInt = hoursStart + 1;
					break;
			}
			
			// The whole-hour cells always stop before the finish hour; any :20 or :40 part of that
			// hour is left to the slots. For 11:20 the finish slot is 34 and whole hours stop
			// before 11.
			switch (minFinish) {
				case 0:
					orderMinFinish = hoursFinish * 3;
					hoursFinishInt = hoursFinish;
					break;
				case 20:
					orderMinFinish = (hoursFinish * 3) + 1;
					hoursFinishInt = hoursFinish;
					break;
				case 40:
					orderMinFinish = (hoursFinish * 3) + 2;
					hoursFinishInt = hoursFinish;
					break;
			}
			
			// Slot indexes of the first whole hour and of the finish hour.
			int orderHoursStartCal = hoursStartInt * 3;
			int orderHoursFinishCal = hoursFinishInt * 3 ;
			
			// Slots in the part-hour before the first whole hour, and after the finish hour; each
			// is 0, 1 or 2, and 0 means there is no part-hour to paint.
			int hoursStartCal = orderHoursStartCal - orderMinStart;
			int hoursFinishCal = orderMinFinish - orderHoursFinishCal; 
			
		
			if (hoursStartCal != 0) {
				// An order ending within its first hour stops at its finish.
				for (int j = orderMinStart; j < Math.min(orderHoursStartCal, orderMinFinish); j++) {
					ivOrdersBGs[j].setImageResource(R.drawable.red_border);
				}
			}
			// Whole hours from the first full hour up to, not including, the finish hour; a finish
			// of 24 fills through cell 23.
			for (int j = hoursStartInt; j < hoursFinish; j++) {
				ivBGs[j].setImageResource(R.drawable.red_border);
			}
					 					
			// A finish at 24:00 gives 0 here, because slot 72 equals that hour boundary, so no
			// slot past 71 is touched.
			if (hoursFinishCal != 0 ) {
				// Fills the slots from the finish hour (or a later start) up to the finish minute,
				// covering the partial last hour.
				for (int j = Math.max(orderHoursFinishCal, orderMinStart); j < orderMinFinish; j++) {
					ivOrdersBGs[j].setImageResource(R.drawable.red_border);
				}
			}
		}
        
        /**
         * Not called anywhere. The row image is loaded through loadCarModelImage instead.
         */
        private void loadCarImage(ModelCar ca) {
            if (ca != null) {
                ModelCarModel model = ca.getModel();             
                String urlStr = model.getimgUrl();
                if (urlStr != null) { 
                                          
                    ImageLoader.getInstance().displayImage(urlStr, ivCar, GlobalVars.setImageCache());
                           
                }
            }
        }
        
        /**
         * The holder keeps one load task; a running one is asked to cancel before a new load
         * starts, so an earlier car's load is cancelled when the row is reused. A null model or
         * null URL starts no load and leaves ivCar as it is.
         */
        private void loadCarModelImage(ModelCarModel carModel) {
            if (taskLoadModelImage != null && !taskLoadModelImage.isCancelled()) {
                taskLoadModelImage.cancel(true);
            }
            if (carModel != null) {
                String iconUrl = carModel.getimgUrl();
                if (iconUrl != null) {
                    Log.d(TAG, String.format("loadCarModelImage() carModel=%s , iconUrl=%s", carModel.dump(), iconUrl));
                        taskLoadModelImage = new TaskLoadCarModelImage(ctx, ivCar);
                        taskLoadModelImage.execute(iconUrl);         
                }
            }
        }
     
        public void setCarImg(Bitmap bmp) {
             ivCar.setImageBitmap(bmp);
        }
         
        public void setIvCarType(int carType) {
                 ivCarType.setImageResource(carType);
        }
         
        public void setCarModelName(String name) {
             tvCarModelName.setText(name);
        }
         
        /**
         * The price is appended in Java's float form, for example 25 shows "¥ 25.0".
         */
        public void setCarRentalPrice(float price) {
             tvCarRentalPrice.setText("¥ " + price);
        }
         
        public void setLicensePlate(String licensePlate) {
             tvLicensePlate.setText(licensePlate);
        }
         
        public void setDistance(String distance) {
             tvDistance.setText(distance);
        }
         
        /**
         * Checks the car's own range value, not the argument, to choose between the coloured line
         * and the zero line. Colour bands by percentage: up to 20 red, 21 to 89 amber, 90 to 100
         * blue, above 100 blue shown as 100%. For example range "120" at 55% gives an amber line
         * with 120 and [55%].
         */
        public void setLifeMileage(String lifeMileage) {
            if(ca.getEndurance() != null && !ca.getEndurance().isEmpty()) {
	            if(lifeMileagePercentage <= 20) {
	            	String strLifeMileage = " <font color='#FF0000'> "+
	            			ctx.getResources().getString(R.string.car_life_mileage_title) +
		 					lifeMileage +
		 					ctx.getResources().getString(R.string.kilometer) +
		 					" [" +
		 					lifeMileagePercentage +
		 					"%] </font> ";
	            	
	 				tvLifeMileage.setText(Html.fromHtml(strLifeMileage));
	            } else if(20 < lifeMileagePercentage && lifeMileagePercentage < 90) {
	 				String strLifeMileage = " <font color='#FFAD00'> "+
	 						ctx.getResources().getString(R.string.car_life_mileage_title) +
		 					lifeMileage +
		 					ctx.getResources().getString(R.string.kilometer) +
		 					" [" +
		 					lifeMileagePercentage +
		 					"%] </font> ";
	 				
	 				tvLifeMileage.setText(Html.fromHtml(strLifeMileage));
	            } else if(90 <= lifeMileagePercentage && lifeMileagePercentage <= 100) {
	 				String strLifeMileage = " <font color='#0089F4'> "+
	 						ctx.getResources().getString(R.string.car_life_mileage_title) +
		 					lifeMileage +
		 					ctx.getResources().getString(R.string.kilometer) +
		 					" [" +
		 					lifeMileagePercentage +
		 					"%] </font> ";
	 				
	 				tvLifeMileage.setText(Html.fromHtml(strLifeMileage));
	            } else if (lifeMileagePercentage > 100) {
	            	String strLifeMileage = " <font color='#0089F4'> "+
	            			ctx.getResources().getString(R.string.car_life_mileage_title) +
		 					lifeMileage +
		 					ctx.getResources().getString(R.string.kilometer) +
		 					" [100%] </font> ";
	    		
	 				tvLifeMileage.setText(Html.fromHtml(strLifeMileage));
	            }
            } else {
            	// No range value gives a red line with 0 and 0%, whatever the stored percentage
            	// is.
            	String strLifeMileage = " <font color='#FF0000'> "+
            			ctx.getResources().getString(R.string.car_life_mileage_title)+
					 	"0" +
					 	ctx.getResources().getString(R.string.kilometer) +
					 	" [0%] </font> ";
    		
 				tvLifeMileage.setText(Html.fromHtml(strLifeMileage));
            }
       }
         
       /**
        * Only the exact text "1" means charging, shown in blue; anything else, including the "0"
        * callers pass for a missing flag, shows not charging in orange. Both use text size 14.
        */
       public void setIsCharging(String isCharging) {
            if(isCharging.equals("1")) {
            	tvIsCharging.setText(Html.fromHtml("<font color='#0094F2'> "+
	    				ctx.getResources().getString(R.string.car_charging) + 
	    			" </font> "));
            	tvIsCharging.setTextSize(14);
            	tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_blue_border));
            } else {
            	tvIsCharging.setText(Html.fromHtml("<font color='#FFB059'> "+
	    				ctx.getResources().getString(R.string.car_uncharging) +
	    			" </font> "));
            	tvIsCharging.setTextSize(14);
            	tvIsCharging.setBackground(ctx.getResources().getDrawable(R.drawable.transaction_orange_border));
            }
       }
         
     
       
       public void setCarHomebase(String homebaseName) {
             	tvCarHomebase.setText(homebaseName);
       }
       
       /**
        * Builds hour cell j, 36 by 36 and aligned to the bottom, and stores it at ivBGs[j]. Before
        * cells 6, 12 and 18 a 4-wide, 76-tall light blue divider is added, splitting the day into
        * quarters: 24 × 36 + 3 × 4 = 876, the bar width set in bindViewStatus.
        */
       private void bindViewKedu(int j, View view) {          
   		ImageView ivBG = new ImageView(ctx);
           LinearLayout.LayoutParams iv_BG_LayoutParams = new LinearLayout.LayoutParams(
           		Utils.pxToDp2(ctx, 36), 
           		Utils.pxToDp2(ctx, 36));
           iv_BG_LayoutParams.gravity = Gravity.BOTTOM;
           ivBG.setLayoutParams(iv_BG_LayoutParams);
           ivBG.setImageResource(R.drawable.grey_border); 
           ivBGs[j] = ivBG;
           
           switch(j) {
           case 6:
        	   View viewLine6 = new View(ctx);
        	   LinearLayout.LayoutParams view_Line6_LayoutParams = new LinearLayout.LayoutParams(Utils.pxToDp2(ctx, 4), Utils.pxToDp2(ctx, 76));
        	   view_Line6_LayoutParams.gravity = Gravity.CENTER;
        	   viewLine6.setLayoutParams(view_Line6_LayoutParams);
        	   viewLine6.setBackgroundResource(R.color.lightblue);
        	   llKedu.addView(viewLine6);
        	   break;
           case 12:
        	   View viewLine12 = new View(ctx);
        	   LinearLayout.LayoutParams view_Line12_LayoutParams = new LinearLayout.LayoutParams(Utils.pxToDp2(ctx, 4), Utils.pxToDp2(ctx, 76));
        	   view_Line12_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
        	   viewLine12.setLayoutParams(view_Line12_LayoutParams);
        	   viewLine12.setBackgroundResource(R.color.lightblue);
        	   llKedu.addView(viewLine12);
        	   break;
           case 18:
        	   View viewLine18 = new View(ctx);
        	   LinearLayout.LayoutParams view_Line18_LayoutParams = new LinearLayout.LayoutParams(Utils.pxToDp2(ctx, 4), Utils.pxToDp2(ctx, 76));
        	   view_Line18_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
        	   viewLine18.setLayoutParams(view_Line18_LayoutParams);
        	   viewLine18.setBackgroundResource(R.color.lightblue);
        	   llKedu.addView(viewLine18);
        	   break;
           }
           llKedu.addView(ivBGs[j]);
      }
       
      /**
       * Builds the 24-cell hour bar, tags it with the position, stores it in llKedus at that
       * position and adds it to the row's time frame first, so it lies underneath the slot bar.
       */
      private void bindViewStatus(int position, View view) {
		ivBGs = new ImageView[24];
		llKedu = new LinearLayout(ctx);
   		 FrameLayout.LayoutParams ll_Kedu_LayoutParams = new FrameLayout.LayoutParams(Utils.pxToDp2(ctx, 876), ViewGroup.LayoutParams.WRAP_CONTENT);
   		 ll_Kedu_LayoutParams.gravity = Gravity.CENTER;
   		 ll_Kedu_LayoutParams.setMargins(0, 0, 0, Utils.pxToDp2(ctx, 20));
   		 llKedu.setLayoutParams(ll_Kedu_LayoutParams);
   		llKedu.setOrientation(LinearLayout.HORIZONTAL);
   		llKedu.setBackgroundResource(R.color.white);
   		llKedu.setGravity(Gravity.CENTER);
   		llKedu.setTag(position);
   		
   		for (int i = 0; i < 24; i++) {
			bindViewKedu(i, view);
   		}
   		 
   		llKedus[position] = llKedu;
   		 
   		flTimeBar.addView(llKedus[position]);
   		 
      }
      
      /**
       * Builds the 72-slot bar the same way and adds it second, on top of the hour bar, with the
       * same width, centring and bottom margin so each group of three slots sits over its hour
       * cell.
       */
      private void bindViewTimeBar(int position, View view) {
    	  ivOrdersBGs = new ImageView[72];
  		llOrdersKedu = new LinearLayout(ctx);
      		 FrameLayout.LayoutParams llOrdersKedu_LayoutParams = new FrameLayout.LayoutParams(Utils.pxToDp2(ctx, 876), ViewGroup.LayoutParams.WRAP_CONTENT);
      		 llOrdersKedu_LayoutParams.gravity = Gravity.CENTER;
      		 llOrdersKedu_LayoutParams.setMargins(0, 0, 0, Utils.pxToDp2(ctx, 20));
      		 llOrdersKedu.setLayoutParams(llOrdersKedu_LayoutParams);
      		llOrdersKedu.setOrientation(LinearLayout.HORIZONTAL);
      		// The bar's background is transparent so the hour cells show through wherever a slot
      		// is left unpainted.
      		llOrdersKedu.setBackgroundResource(R.color.transparent);
      		llOrdersKedu.setGravity(Gravity.CENTER);
      		llOrdersKedu.setTag(position);
      		
      		for (int i = 0; i < 72; i++) {
   				bindViewOrdersKedu(i, view);
      		}
      		 
      		llOrdersKedus[position] = llOrdersKedu;
      		 
      		flTimeBar.addView(llOrdersKedus[position]);
      		 
         }
        
         /**
          * Builds slot j, 12 wide so three slots span one 36-wide hour cell. Transparent dividers
          * before slots 18, 36 and 54 match the hour bar's dividers at 6, 12 and 18 in size,
          * keeping both bars aligned: 72 × 12 + 3 × 4 = 876.
          */
         private void bindViewOrdersKedu(int j, View view) {          
   		ImageView ivOrdersBG = new ImageView(ctx);
           LinearLayout.LayoutParams ivOrdersBG_LayoutParams = new LinearLayout.LayoutParams(
           		Utils.pxToDp2(ctx, 12), 
           		Utils.pxToDp2(ctx, 36));
           ivOrdersBG_LayoutParams.gravity = Gravity.BOTTOM;
           ivOrdersBG.setLayoutParams(ivOrdersBG_LayoutParams);
           ivOrdersBG.setImageResource(R.drawable.transparent_border); 
           ivOrdersBGs[j] = ivOrdersBG;
           
           switch(j) {
           case 18:
        	   View viewLine6 = new View(ctx);
        	   LinearLayout.LayoutParams view_Line6_LayoutParams = new LinearLayout.LayoutParams(Utils.pxToDp2(ctx, 4), Utils.pxToDp2(ctx, 76));
        	   view_Line6_LayoutParams.gravity = Gravity.CENTER;
        	   viewLine6.setLayoutParams(view_Line6_LayoutParams);
        	   viewLine6.setBackgroundResource(R.color.transparent);
        	   llOrdersKedu.addView(viewLine6);
        	   break;
           case 36:
        	   View viewLine12 = new View(ctx);
        	   LinearLayout.LayoutParams view_Line12_LayoutParams = new LinearLayout.LayoutParams(Utils.pxToDp2(ctx, 4), Utils.pxToDp2(ctx, 76));
        	   view_Line12_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
        	   viewLine12.setLayoutParams(view_Line12_LayoutParams);
        	   viewLine12.setBackgroundResource(R.color.transparent);
        	   llOrdersKedu.addView(viewLine12);
        	   break;
           case 54:
        	   View viewLine18 = new View(ctx);
        	   LinearLayout.LayoutParams view_Line18_LayoutParams = new LinearLayout.LayoutParams(Utils.pxToDp2(ctx, 4), Utils.pxToDp2(ctx, 76));
        	   view_Line18_LayoutParams.gravity = Gravity.CENTER_VERTICAL;
        	   viewLine18.setLayoutParams(view_Line18_LayoutParams);
        	   viewLine18.setBackgroundResource(R.color.transparent);
        	   llOrdersKedu.addView(viewLine18);
        	   break;
           }
           llOrdersKedu.addView(ivOrdersBGs[j]);
          }
     }
    
     /**
      * Bars per adapter position, reallocated by setCars; each holder writes its own bars at the
      * position it was created for.
      */
     LinearLayout[] llKedus;
     LinearLayout[] llOrdersKedus;
     List<ModelCarRestrs> restrsList;
     List<ModelCarOrders> ordersList;
     /**
      * Current time, refreshed by getDateNow at the start of each redraw in setCar and read by
      * setOrders.
      */
     Date dateNow;
     
     /**
      * Static, so shared by every instance of this adapter; it is set only through setCars, and
      * each accepted setCars in any instance overwrites it.
      */
     static String dateSysStr;
     /**
      * Formats the current time in the default time zone, the same zone Timestamp.getHours uses
      * for the hour cells.
      */
     private void setDateSysStr() {
    	 Date dateS = new Date();
    	 Calendar calS = Calendar.getInstance();
         dateS = calS.getTime();
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	  
         dateSysStr = sdf.format(dateS);
         
     }
    
     private void getDateNow() {
    	 dateNow = new Date();
    	 Calendar calS = Calendar.getInstance();
    	 dateNow = calS.getTime();
     }
    
     /**
      * Returns the adapter's own list, not a copy; changes made through it change the rows without
      * a notification, and passing it back to setCars does nothing.
      */
     public List<ModelCar> getCars(){
    	 return cars;
     }
}

/*
 * Shows the member's identity and driver-licence details with their review status, and lets the
 * user attach an ID photo and a driver photo and submit them. bindViews takes the member from
 * GlobalVars, and refreshAuthenticateInfo copies its fields and statuses into the views.
 * disableModify then locks whatever part is already authenticated. A photo comes from the camera
 * or gallery and goes through a crop activity, and onActivityResult keeps the cropped bitmap on
 * the member and a file URI in GlobalVars for the upload. Submit copies the form into the member,
 * validates it, and runs up to two background saves; their shared savesRunning count decides when
 * the button and loading indicator come back.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.config.OnMemberChangedListener;
import com.tortelin.evmotorist.enums.MemberAuthStatus;
import com.tortelin.evmotorist.enums.MemberCertifyType;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.util.Utils;

import java.io.File;

public class FragmentAuthenticate extends BaseFragment {

	private static final String TAG = FragmentAuthenticate.class.getSimpleName();
	
	EditText editTextIDName;
	EditText editTextIDNo;
	EditText editTextDriverNo;
	TextView txtViewIDAuthenticate;
	TextView txtViewDriverAuthenticate;
	TextView txtViewIDImg;
	TextView txtViewDriverImg;
	private TextView txtViewDriverSampleHint;
	TextView tvIdSample;
	TextView tvDriverSample;
	ImageView imgViewID;
	private ImageView imgViewIDSample;
	ImageView imgViewDriver;
	private ImageView imgViewDriverSample;
	Spinner spinnerIDType; 
	Button btnSubmit;
	LinearLayout llDriverImg;
	LinearLayout llAccountInfo;
	OnMemberChangedListener memberListener;
	
	/**
	 * Working copy of the member: bindViews takes it from GlobalVars, the submit handler writes
	 * the form into it, the crop results attach bitmaps to it, and TaskSaveAuthenticate and the
	 * member listener replace it.
	 */
	ModelMember member = null;
	
    /**
     * Camera, gallery and crop requests each have one code for the person (ID) photo and one for
     * the driver photo, so onActivityResult can tell which slot a result belongs to.
     */
    private final static int REQUEST_CODE_PHOTOGRAPH_PERSON = 1;
    private final static int REQUEST_CODE_PHOTOGRAPH_DRIVER = 2;
    private final static int REQUEST_CODE_ALBUM_PERSON = 3;
    private final static int REQUEST_CODE_ALBUM_DRIVER = 4;
    private final static int REQUEST_CODE_CROP_PHOTO_PERSON = 5;
    private final static int REQUEST_CODE_CROP_PHOTO_DRIVER = 6;
    
    /**
     * Path of the current target JPEG in the app's external files dir; takePicture, both crop
     * builders and the crop results set it again before each use.
     */
    String imageFilePath = null;

    public final static String IMAGE_UNSPECIFIED = "image/*";
    
    /**
     * Set by every onActivityResult branch so the next onResume skips refreshAuthenticateInfo and
     * keeps what the user typed before leaving for the camera, gallery or crop screen; onResume
     * clears it again.
     */
    private boolean callOtherService = false;
    private EditText etDeliveryAddress;
    /**
     * Last address sent by TaskSaveContactDeliveryAddress; refreshAuthenticateInfo shows it when
     * the member has no delivery address of its own.
     */
    String address = "";
    // saves started by the last submit that have not finished yet
    int savesRunning = 0;

	@Override
	public void initVars(Activity activity) {
	}

	@Override
	public View bindViews(LayoutInflater inflater, ViewGroup container) {
		View ret = inflater.inflate(R.layout.fragment_account_authenticate, container, false);

		// member info
		editTextIDName = (EditText)ret.findViewById(R.id.editTextIDName);
		editTextIDNo = (EditText)ret.findViewById(R.id.editTextIDNo);
		editTextDriverNo = (EditText)ret.findViewById(R.id.editTextDriverNo);
		txtViewIDAuthenticate = (TextView)ret.findViewById(R.id.txtViewIDAuthenticate);
		txtViewDriverAuthenticate = (TextView)ret.findViewById(R.id.txtViewDriverImgAuthenticate);
		txtViewIDImg = (TextView)ret.findViewById(R.id.txtViewIDImg);
		txtViewDriverImg = (TextView)ret.findViewById(R.id.txtViewDriverImg);
		txtViewDriverSampleHint = (TextView)ret.findViewById(R.id.txtViewDriverSampleHint);
		tvIdSample = (TextView)ret.findViewById(R.id.tv_id_sample);
		tvDriverSample = (TextView)ret.findViewById(R.id.tv_driver_sample);
		imgViewID = (ImageView)ret.findViewById(R.id.imgViewID);
		imgViewIDSample = (ImageView)ret.findViewById(R.id.imgViewIDSample);
		imgViewDriver = (ImageView)ret.findViewById(R.id.imgViewDriver);
		imgViewDriverSample = (ImageView)ret.findViewById(R.id.imgViewDriverSample);

		// Spinner positions line up with certify type ids: position p stands for id p+1 for ids 1
		// to 6, and position 6 for id 9, as both the mapping in refreshAuthenticateInfo and
		// onItemSelected assume.
		String[] arrayAuthenticateBy = 
			getResources().getStringArray(R.array.arrayAuthenticateBy);
		spinnerIDType = (Spinner)ret.findViewById(R.id.spinnerIDType);
		ArrayAdapter<String> adapterAuthenticateBy =
			new ArrayAdapter<String>(ctx, R.layout.simple_list_item_2, arrayAuthenticateBy);
		spinnerIDType.setAdapter(adapterAuthenticateBy);

		etDeliveryAddress = (EditText)ret.findViewById(R.id.etDeliveryAddress);
		
		btnSubmit = (Button)ret.findViewById(R.id.btnSubmit);
		
		// The member must be set before refreshAuthenticateInfo, which only logs and leaves the
		// form empty when it is null.
		member = GlobalVars.getMember();
		refreshAuthenticateInfo();
		bindEvent();
		
		return ret;
	}
	
	/**
	 * Copies the member into the form; any exception, such as a null status, is printed and leaves
	 * the remaining views as they were.
	 */
	private void refreshAuthenticateInfo() {
		try {
			if (member == null) {
				Log.i(TAG, "member was null.");
			} else {
				editTextIDName.setText(member.realName);
				editTextIDNo.setText(member.certifyNum);
				editTextDriverNo.setText(member.driverNum);
				// A member without a delivery address falls back to the address last submitted
				// from this fragment, or an empty string before any submit.
				if(member.deliveryAddress == null || member.deliveryAddress.isEmpty()){
					etDeliveryAddress.setText(address);
				}else{
					etDeliveryAddress.setText(member.deliveryAddress);
				}
				
				// Status ids 0 to 3 map to the none, success, waiting and failed texts; any other
				// id leaves the label unchanged.
				switch (member.realNameAuthStatus.getId()) {
				case 0:
					txtViewIDAuthenticate.setText(
						getResources().getString(R.string.ma_id_none));
					break;						
				case 1:
					txtViewIDAuthenticate.setText(
						getResources().getString(R.string.ma_id_success));
					break;
				case 2:
					txtViewIDAuthenticate.setText(
						getResources().getString(R.string.ma_id_wait));
					break;
				case 3:
					txtViewIDAuthenticate.setText(
						getResources().getString(R.string.ma_id_failed));
					break;
				}
				
				switch (member.driverAuthStatus.getId()) {
				case 0:
					txtViewDriverAuthenticate.setText(
						getResources().getString(R.string.ma_id_none));
					break;
				case 1:
					txtViewDriverAuthenticate.setText(
						getResources().getString(R.string.ma_id_success));
					break;
				case 2:
					txtViewDriverAuthenticate.setText(
						getResources().getString(R.string.ma_id_wait));
					break;
				case 3:
					txtViewDriverAuthenticate.setText(
						getResources().getString(R.string.ma_id_failed));
					break;
				}
				
				// Example: certify id 3 selects position 2 and id 9 selects position 6; a null
				// type or any other id keeps the current selection.
				if (member.certifyType != null) {
					switch (member.certifyType.getId()) {
					case 9:
						spinnerIDType.setSelection(6);
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						spinnerIDType.setSelection(member.certifyType.getId() - 1);
						break;
					}
				}
				
				showCertifyImageOrSample();

				// Runs after the fields are filled so the lock state always matches the statuses
				// just shown.
				disableModify();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Both branches set every control explicitly, so a control locked for an authenticated check
	 * is unlocked again when a later refresh finds it not authenticated.
	 */
	private void disableModify() {
		// disable modify
		if (member.realNameAuthStatus == MemberAuthStatus.AUTHENTICATED) {
			editTextIDName.setEnabled(false);
			editTextIDNo.setEnabled(false);
			spinnerIDType.setEnabled(false);
			imgViewID.setEnabled(false);
		} else {
			editTextIDName.setEnabled(true);
			editTextIDNo.setEnabled(true);
			spinnerIDType.setEnabled(true);
			imgViewID.setEnabled(true);
		}
		if (member.driverAuthStatus == MemberAuthStatus.AUTHENTICATED) {
			editTextDriverNo.setEnabled(false);
			imgViewDriver.setEnabled(false);
		} else {
			editTextDriverNo.setEnabled(true);
			imgViewDriver.setEnabled(true);
		}
	}
	
	private void bindEvent() {
		// The two sample links open the image sample page with 0 for the ID sample and 1 for the
		// driver sample.
		tvIdSample.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	pageManager.switchPage(PageManager.PAGE_IMAGE_SAMPLE, 0);
            }
        });
		tvDriverSample.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	pageManager.switchPage(PageManager.PAGE_IMAGE_SAMPLE, 1);
            }
        });
		// The four image targets share one dialog: item 0 takes a picture, item 1 picks one, and
		// the third item, cancel, matches no case and only closes the dialog. Type 0 means the ID
		// photo and type 1 the driver photo.
		txtViewIDImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        		builder.setTitle("");
        		builder.setItems(
					new CharSequence[] {
						ctx.getString(R.string.take_a_picture),
						ctx.getString(R.string.pick_a_picture),
						ctx.getString(R.string.exit_cancel)},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: takePicture(0); break;
							case 1: pickPicture(0); break;
							}
						}
					});
        		builder.create().show();
            }
        });
		// Tapping the shown ID image opens the same dialog; disableModify disables this view once
		// the ID is authenticated.
		imgViewID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        		builder.setTitle("");
        		builder.setItems(
					new CharSequence[] {
						ctx.getString(R.string.take_a_picture),
						ctx.getString(R.string.pick_a_picture),
						ctx.getString(R.string.exit_cancel)},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: takePicture(0); break;
							case 1: pickPicture(0); break;
							}
						}
					});
        		builder.create().show();
            }
        });
		txtViewDriverImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        		builder.setTitle("");
        		builder.setItems(
					new CharSequence[] {
						ctx.getString(R.string.take_a_picture),
						ctx.getString(R.string.pick_a_picture),
						ctx.getString(R.string.exit_cancel)},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: takePicture(1); break;
							case 1: pickPicture(1); break;
							}
						}
					});
        		builder.create().show();
            }
        });
		imgViewDriver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        		builder.setTitle("");
        		builder.setItems(
					new CharSequence[] {
						ctx.getString(R.string.take_a_picture),
						ctx.getString(R.string.pick_a_picture),
						ctx.getString(R.string.exit_cancel)},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0: takePicture(1); break;
							case 1: pickPicture(1); break;
							}
						}
					});
        		builder.create().show();
            }
        });

		// Maps position back to type: position 2 becomes MemberCertifyType.values()[3], so the
		// enum order must follow the spinner array, while position 6 becomes OTHER.
		spinnerIDType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(member != null){
					switch (position) {
					case 6:
						member.certifyType = MemberCertifyType.OTHER;
						break;
					case 3:
					case 4:
					case 5:
					case 1:
					case 2:
					case 0:
						member.certifyType = MemberCertifyType.values()[position+1];
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        		// The member may have been null when bindViews ran, so it is fetched again here.
        		if (member == null) {
        			member = GlobalVars.getMember();
        		}
        		
        		if (member != null) {
					// Identity data is only copied and saved while at least one of the two checks
					// is not authenticated; otherwise only the address save below runs.
					if(member.realNameAuthStatus != MemberAuthStatus.AUTHENTICATED
							|| member.driverAuthStatus != MemberAuthStatus.AUTHENTICATED) {
	        			if (editTextIDName.getText() != null) {
	        				member.realName = editTextIDName.getText().toString();
	        			}
	         			if (editTextIDNo.getText() != null) {
	        				member.certifyNum = editTextIDNo.getText().toString();
	        			}
	        			if (editTextDriverNo.getText() != null) {
	        				member.driverNum = editTextDriverNo.getText().toString();
	        			}
	        			if (etDeliveryAddress.getText() != null) {
	        				member.deliveryAddress = etDeliveryAddress.getText().toString();
	        			}
	        			
	        			// Input data is not sufficience
	        			if (!verifySubmitData())
	        				return;
	        			
	        			// Save profile
	        			TaskSaveAuthenticate task = new TaskSaveAuthenticate(FragmentAuthenticate.this);
	        			task.execute(new String[]{"update"});
	        			// Raising the count right after execute cannot race with onPostExecute,
	        			// which is posted to the main thread and so runs only after this click
	        			// handler returns.
	        			savesRunning++;
					}
        			// The address is always saved, so savesRunning reaches 2 or 1 here, and the
        			// button stays disabled until the tasks bring it back to 0.
        			TaskSaveContactDeliveryAddress tsad = new TaskSaveContactDeliveryAddress(FragmentAuthenticate.this);
        			tsad.execute(new String[]{etDeliveryAddress.getText().toString()});
        			savesRunning++;
        			btnSubmit.setEnabled(false);
        			// The loading indicator stays on until whichever task finishes last turns it
        			// off.
        			App.showLoading(true);
        		}
        	}
        	// Checks run in order and stop at the first failure: empty name (focus only, no
        	// message), no spinner selection, then number and images. For an ID card the number
        	// must be 15 or 18 characters, so 16 characters focuses the ID field and shows the
        	// not-enough message; other types only need it non-empty. Both routes then need a
        	// driver number, a certify image and a driver image on the member.
        	private boolean verifySubmitData() {
        		boolean result = false;
        		
        		if ((editTextIDName.getText() != null) &&
        			(editTextIDName.getText().length() == 0)) {
        			// Check full user name
        			editTextIDName.requestFocus();
        		} else if (spinnerIDType.getSelectedItemPosition() < 0) {
        			// Check auth type
        			spinnerIDType.requestFocus();
        		} else if (member.certifyType == MemberCertifyType.ID_CARD) {
        			int certNoLen = editTextIDNo.getText().length();
            		if ((certNoLen == 15) || (certNoLen == 18)) {
            			if (editTextDriverNo.getText().length() == 0) {
                			editTextDriverNo.requestFocus();
                			showText(getString(R.string.invalid_input_not_enough));
            			} else if (member.getCertifyImage() == null) {
                			showText(getString(R.string.not_provide_certify_image));
            			} else if (member.getDriverImage() == null) {
                			showText(getString(R.string.not_provide_driver_image));
            			} else {
            				result = true;
            			}
            		} else {
            			// Check cerify No
            			editTextIDNo.requestFocus();
            			showText(getString(R.string.invalid_input_not_enough));
            		}        			
        		} else if (editTextIDNo.getText().length() == 0) {
        			// Check cerify No
        			editTextIDNo.requestFocus();
        			showText(getString(R.string.invalid_input_not_enough));
        		} else if (editTextDriverNo.getText().length() == 0) {
        			editTextDriverNo.requestFocus();
        			showText(getString(R.string.invalid_input_not_enough));
        		} else if (member.getCertifyImage() == null) {
        			showText(getString(R.string.not_provide_certify_image));
        		} else if (member.getDriverImage() == null) {
        			showText(getString(R.string.not_provide_driver_image));
        		} else {
    				result = true;
        		}
        		return result;
        	}
        });
	}
    
	/**
	 * Stretches the bitmap to the full screen width and one third of the screen height without
	 * keeping its aspect ratio: on a 1080 x 1920 screen a 400 x 300 crop gets scales 2.7 and about
	 * 2.13 and comes out 1080 x 640. It reads the display through getActivity(), so the fragment
	 * must be attached.
	 */
	private Bitmap getResizedBitmap(Bitmap bm) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    FragmentAuthenticate.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    float newWidth = metrics.widthPixels;
	    float newHeight = metrics.heightPixels / 3.0f;
	    
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = newWidth / width;
	    float scaleHeight = newHeight / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);
	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    return resizedBitmap;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Images are updated first, even when the form refresh below is skipped.
		showCertifyImageOrSample();
		
		if (GlobalVars.getMember() != null) {
			// After a trip to the camera, gallery or crop screen the form is not refreshed, so
			// typed but unsubmitted values survive.
			if (!callOtherService) {
				refreshAuthenticateInfo();
			}
		}
		
		// A new listener is made on each resume, and onPause removes this same instance. The
		// update touches views, so it is posted to the UI thread. When the fragment is detached,
		// getActivity() returns null and the exception is caught.
		memberListener = new OnMemberChangedListener() {
			@Override
			public void onInfoChanged() {
				Log.d(TAG, "OnMemberChangedListener onInfoChanged");
				try {
					getActivity().runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								member = GlobalVars.getMember();
								showCertifyImageOrSample();
							}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		GlobalVars.addListener(memberListener);
		callOtherService = false;
	}

	/**
	 * Each slot independently shows the member's bitmap or its sample; with no member both slots
	 * show samples.
	 */
	private void showCertifyImageOrSample() {
		if (member != null) {
			if (member.getCertifyImage() != null) {
				showIDImage();						
			} else {
				showIDImageSample();						
			}
			if (member.getDriverImage() != null) {
				showDriverImage();
			} else {
				showDriverImageSample();						
			}
		} else {
			showIDImageSample();						
			showDriverImageSample();						
		}
	}

	/**
	 * Sample mode shows the sample picture, the hint and the prompt text, re-enables the prompt
	 * and hides the real image view.
	 */
	private void showDriverImageSample() {
		imgViewDriverSample.setBackground(
			getResources().getDrawable(R.drawable.driver_sample));
		imgViewDriverSample.setVisibility(View.VISIBLE);						
		txtViewDriverSampleHint.setVisibility(View.VISIBLE);
		txtViewDriverImg.setEnabled(true);
		txtViewDriverImg.setVisibility(View.VISIBLE);						
		imgViewDriver.setVisibility(View.GONE);				
	}

	/**
	 * Shows the stored driver bitmap stretched by getResizedBitmap and hides the sample, hint and
	 * prompt.
	 */
	private void showDriverImage() {
		imgViewDriverSample.setVisibility(View.GONE);
		txtViewDriverSampleHint.setVisibility(View.GONE);
		txtViewDriverImg.setVisibility(View.GONE);
		imgViewDriver.setImageBitmap(
			getResizedBitmap(member.getDriverImage()));						
		imgViewDriver.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same sample mode for the ID slot, which has no hint text.
	 */
	private void showIDImageSample() {
		imgViewIDSample.setBackground(
			getResources().getDrawable(R.drawable.id_sample));
		imgViewIDSample.setVisibility(View.VISIBLE);
		txtViewIDImg.setVisibility(View.VISIBLE);
		txtViewIDImg.setEnabled(true);
		imgViewID.setVisibility(View.GONE);						
	}
	
	private void showIDImage() {
		imgViewIDSample.setVisibility(View.GONE);
		txtViewIDImg.setVisibility(View.GONE);
		imgViewID.setImageBitmap(
			getResizedBitmap(member.getCertifyImage()));						
		imgViewID.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the listener added in onResume so member changes stop updating this fragment
		// while it is paused.
		GlobalVars.removeListener(memberListener);
		GlobalVars.setIsRegister(0);
	}

	private void showText(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Uploads the identity data and photos in the background and, on success, reloads the member.
	 */
	class TaskSaveAuthenticate extends AsyncTask<String, Boolean, Boolean> {
		FragmentAuthenticate fragmentAuthenticate = null;
		
		TaskSaveAuthenticate(FragmentAuthenticate account) {
			fragmentAuthenticate = account;
		}
		
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;

			try {
				// A photo file is passed only when a crop result stored an image intent for that
				// slot in GlobalVars; otherwise that argument stays null. The local imageFilePath
				// shadows the field, so the fragment's path is not touched.
				File id = null;
				File driver = null;
				
				String imageFilePath = null;
				Intent imageDataPerson = GlobalVars.getImageDataPerson();
				if (imageDataPerson != null) {
					imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imagePerson.jpg";
					id = new File(imageFilePath);
				}
				
				Intent imageDataDriver = GlobalVars.getImageDataDriver();
				if (imageDataDriver != null) {
					imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imageDriver.jpg";
					driver = new File(imageFilePath);
				}
				
				// Submit profile
				result = Utils.saveDriverInfo(id, driver); 
				
				// After a successful save, and only when the member has an id, the member is
				// fetched again and published through GlobalVars; this also replaces this
				// fragment's member.
				if (result) {
					if ((member != null) && (member.id != null)) {
						member = Utils.getMemberInfo();
						GlobalVars.setMember(member);
					}
				}
			} catch (Exception ex) {
				// Any exception leaves result false, so the UI reports failure.
				ex.printStackTrace();
			} 
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The button stays disabled until the last save of this submit finishes, so this check
			// lets the result through; on success the form is refreshed from the reloaded member
			// and the page switches to My Account.
			if (!btnSubmit.isEnabled()) {
				if (result) {
					// refresh authenticate info
					refreshAuthenticateInfo();
					Toast.makeText(ctx, ctx.getString(R.string.submit_success), Toast.LENGTH_LONG).show();
					pageManager.switchPage(PageManager.PAGE_MY_ACCOUNT);
				} else {
					Toast.makeText(ctx, ctx.getString(R.string.submit_failed), Toast.LENGTH_LONG).show();
				}
			}
			// the last save of the submit to finish gives the button back
			if (--savesRunning == 0) {
				btnSubmit.setEnabled(true);

				App.showLoading(false);
			}
		}
	}

	/**
	 * Sends the delivery address together with the member's other contact fields in the
	 * background.
	 */
	class TaskSaveContactDeliveryAddress extends AsyncTask<String, Boolean, Boolean> {
		FragmentAuthenticate fragmentAuthenticate = null;
		
		TaskSaveContactDeliveryAddress(FragmentAuthenticate account) {
			fragmentAuthenticate = account;
		}
		
		
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean res;
			if(params == null) {
				res = false;
			} else {			
				// params[0] is the address text; null becomes an empty string, and the fragment's
				// address field keeps it for refreshAuthenticateInfo.
				FragmentAuthenticate.this.address = params[0] == null ? "" : params[0];			
				ModelMember m = GlobalVars.getMember();
				boolean result = false;
				if (m != null) {
					// The other contact fields are resent unchanged from the global member, each
					// null replaced by an empty string, because the call takes all five together.
					String company = m.company != null ? m.company :"";
					String contactName = m.contactName !=null ? m.contactName : "";
					String contactMobile = m.contactMobile != null ? m.contactMobile : "";
					String contactRelation = m.contactRelation != null ? m.contactRelation : "";
					
					result = Utils.submitMemberContactInfo(address, company, contactName, contactMobile, contactRelation);
					// Only a successful submit updates the global member's delivery address; with
					// no global member the result stays false.
					if(result) {
						m.deliveryAddress = address;
					}
				}
				res = result;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Each task shows its own result toast, so a submit that runs both saves can show two.
			if (!btnSubmit.isEnabled()) {
				if (result) {
					Toast.makeText(ctx, ctx.getString(R.string.submit_success), Toast.LENGTH_LONG).show();					
				} else {
					Toast.makeText(ctx, ctx.getString(R.string.submit_failed), Toast.LENGTH_LONG).show();
				}
			}
			if (--savesRunning == 0) {
				btnSubmit.setEnabled(true);
				App.showLoading(false);
			}
		}
	}
	
	/**
	 * The camera writes the full photo to imagePerson.jpg (type 0) or imageDriver.jpg (type 1) in
	 * the external files dir, the same files that the crop step and TaskSaveAuthenticate use.
	 * Callers pass only 0 or 1.
	 */
	private void takePicture(int type) {
		int requestCode = type;
		switch (type) {
		case 0:
			imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imagePerson.jpg";
			requestCode = REQUEST_CODE_PHOTOGRAPH_PERSON;
			break;
		case 1:
			imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imageDriver.jpg";
			requestCode = REQUEST_CODE_PHOTOGRAPH_DRIVER;
			break;
		}
		File imageFile = new File(imageFilePath);
   	 	Uri imageFileUri = Uri.fromFile(imageFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Opens a chooser for any image type; the result arrives under album code 3 (ID) or 4 (driver)
	 * and carries the picked URI.
	 */
	private void pickPicture(int type) {
		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(IMAGE_UNSPECIFIED);
		Intent destIntent = Intent.createChooser(intent, ctx.getString(R.string.choose_file));
        int requestCode = type;
		switch (type) {
		case 0:
			requestCode = REQUEST_CODE_ALBUM_PERSON;
			break;
		case 1:
			requestCode = REQUEST_CODE_ALBUM_DRIVER;
			break;
		}
		startActivityForResult(destIntent, requestCode);
	}
	
	/**
	 * Drives the photo pipeline: a camera result crops the saved file in place, a gallery result
	 * crops the picked URI into the slot's file, and a crop result completes the slot. Every
	 * branch sets callOtherService, so the following onResume keeps the typed form.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		GlobalVars.setLastPageId(PageManager.PAGE_AUTHENTICATE);
		Intent intent;
		switch (requestCode) {
		 case REQUEST_CODE_PHOTOGRAPH_PERSON:
			 // A cancelled camera shot starts no crop and shows no message, unlike a cancelled
			 // gallery pick.
			 if(resultCode == Activity.RESULT_OK) {
				 intent = getCropImageIntent(0);
		         startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO_PERSON);
			 }
			 callOtherService = true;
		     break;
		 case REQUEST_CODE_PHOTOGRAPH_DRIVER:
			 if(resultCode == Activity.RESULT_OK) {
				 intent = getCropImageIntent(1);
		         startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO_DRIVER);
			 }
			 callOtherService = true;
			 break;
	     case REQUEST_CODE_ALBUM_PERSON:
	         if(resultCode == Activity.RESULT_OK) {
	        	 // A result without a URI cannot be cropped, so the user gets an invalid-path
	        	 // message instead.
	        	 Uri uri = data.getData();
	        	 if(uri != null) {
		        	 intent = getCropImageIntent(uri, 0);
			         startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO_PERSON);
	        	 } else {
	        		 showText(ctx.getString(R.string.invalid_file_path));
	        	 }
	         } else {
	        	 showText(ctx.getString(R.string.cancel_file_choosed));
	         }
	         callOtherService = true;
	         break;
	     case REQUEST_CODE_ALBUM_DRIVER:
	         if(resultCode == Activity.RESULT_OK) {
	        	 Uri uri = data.getData();
	        	 if(uri != null) {
		        	 intent = getCropImageIntent(uri, 1);
			         startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO_DRIVER);
	        	 } else {
	        		 showText(getString(R.string.invalid_file_path));
	        	 }
	         } else {
	        	 showText(getString(R.string.cancel_file_choosed));
	         }
	         callOtherService = true;
	         break;
	     case REQUEST_CODE_CROP_PHOTO_PERSON:
	         if (resultCode == Activity.RESULT_OK) {
	        	 // With return-data set, the crop activity puts the bitmap in the data extra. It
	        	 // is resized, shown and kept on the member, which is the image that
	        	 // verifySubmitData checks.
	        	 Bitmap photo = (Bitmap) data.getParcelableExtra("data");
	        	 photo = getResizedBitmap(photo);
	        	 imgViewID.setImageBitmap(photo);
	        	 if (member != null) {
		             member.setCertifyImage(photo);
	        	 }
	        	 // This intent only carries the file URI; its presence in GlobalVars is what makes
	        	 // TaskSaveAuthenticate send imagePerson.jpg.
	        	 Intent imageData = new Intent();
	        	 imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imagePerson.jpg";
	        	 File imageFile = new File(imageFilePath);
	        	 Uri imageFileUri = Uri.fromFile(imageFile);
	        	 imageData.setData(imageFileUri);
	        	 GlobalVars.setImageDataPerson(imageData);
	         } else {
				 showText(getString(R.string.cancel_file_choosed));
	         }
	         callOtherService = true;
	         break;
	     case REQUEST_CODE_CROP_PHOTO_DRIVER:
	         if (resultCode == Activity.RESULT_OK) {
	        	 // Driver slot counterpart: the bitmap goes to imgViewDriver and the member, and
	        	 // the stored intent makes TaskSaveAuthenticate send imageDriver.jpg.
	        	 Bitmap photo = (Bitmap) data.getParcelableExtra("data");
	        	 photo = getResizedBitmap(photo);
	        	 imgViewDriver.setImageBitmap(photo);
	        	 if (member != null) {
		             member.setDriverImage(photo);
	        	 }
	        	 Intent imageData = new Intent();
	        	 imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imageDriver.jpg";
	        	 File imageFile = new File(imageFilePath);
	        	 Uri imageFileUri = Uri.fromFile(imageFile);
	        	 imageData.setData(imageFileUri);
	        	 GlobalVars.setImageDataDriver(imageData);
	         } else {
	        	 showText(getString(R.string.cancel_file_choosed));
	         }
	         callOtherService = true;
	         break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Crops the camera file in place, since the input and the output are the same JPEG. The crop
	 * is fixed at a 4:3 aspect and 400 x 300 pixels, which getResizedBitmap later stretches to the
	 * screen width.
	 */
	private Intent getCropImageIntent(int type) {
		switch (type) {
		case 0:
			imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imagePerson.jpg";
			break;
		case 1:
			imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imageDriver.jpg";
			break;
		}
   	 	File imageFile = new File(imageFilePath);
   	 	Uri imageFileUri = Uri.fromFile(imageFile);
       	Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageFileUri, IMAGE_UNSPECIFIED);
        intent.putExtra("output", imageFileUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
       	return intent;
	}

	/**
	 * Same crop settings as above, but reads the picked gallery URI and writes the result to the
	 * slot's file.
	 */
	private Intent getCropImageIntent(Uri photoUri, int type) {
		switch (type) {
		case 0:
			imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imagePerson.jpg";
			break;
		case 1:
			imageFilePath = ctx.getExternalFilesDir(null).getAbsolutePath() + "/imageDriver.jpg";
			break;
		}
   	 	File imageFile = new File(imageFilePath);
   	 	Uri imageFileUri = Uri.fromFile(imageFile);
       	Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, IMAGE_UNSPECIFIED);
        intent.putExtra("output", imageFileUri);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
       	return intent;
	}
}

/*
 * Binds a flat list of ModelElement rows, each carrying a tree level, to a list view that looks
 * like a tree. The adapter counts and shows only the elements list, while elementsData is held and
 * handed back through its getter. getView inflates a row once per recycled view and caches its
 * widgets in a ViewHolder stored as the view's tag. It then picks the label, indentation and
 * visible sections by level, and sets the disclosure arrow from the element's children and
 * expanded flags. A level-2 row's map icon asks the PageManager singleton to open the map page for
 * that element's homebase.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.ModelElement;

import java.util.ArrayList;

public class TreeViewAdapter extends BaseAdapter
{
	/**
	 * Used only to read the label prefix strings for level 2 and level 3 rows.
	 */
	Context mContext;
    // TreeView控件的元素List
    private ArrayList<ModelElement> elements;
     
    // TreeView对应的数据List
    private ArrayList<ModelElement> elementsData;
 
    // layout的调度服务   
    private LayoutInflater inflater;
     
    // 基本的内边距,级别增加时,内边距也会自动增加
    private int indentionBase;

	PageManager pageManager;
 
    public TreeViewAdapter(ArrayList<ModelElement> elements, ArrayList<ModelElement> elementsData,
    		LayoutInflater inflater,Context context) 
    {
        this.elements = elements;
        this.elementsData = elementsData;
         
        this.inflater = inflater;
		this.mContext = context;
        // Fixed step for indentation; each row's left padding is this times (level + 1).
        indentionBase = 20;

		pageManager = PageManager.getInstance();
    }

	/**
	 * Returns the field itself rather than a copy, so changes made through it are what getCount
	 * and getView read.
	 */
	public ArrayList<ModelElement> getElements() 
	{
		return elements;
	}
 
	public ArrayList<ModelElement> getElementsData() 
	{
		return elementsData;
	}
 
	public int getCount() 
	{
		return elements.size();
	}
 
	public Object getItem(int position) 
	{
		return elements.get(position);
	}
 
	/**
	 * The id is just the row index, so it changes whenever rows are inserted or removed above.
	 */
	public long getItemId(int position) 
	{
		return position;
	}

	//两个集合的区别需要弄清：
	//elements会改变，相当于是能够操作的树列表。
	//elementsData则为原始数据。
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A null convertView means no row can be recycled, so the layout is inflated and its
		// widgets are looked up once here.
		if (convertView == null)
		{
			holder = new ViewHolder();
			//系统布局服务转化为一个布局
			convertView = inflater.inflate(R.layout.layout_treeview_item, null);
			//找到Item中xml对应的控件
			holder.disclosureImg = (ImageView) convertView.findViewById(R.id.disclosureImg);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.sourceText = (TextView) convertView.findViewById(R.id.tv_source_content);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status_title);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_address_title);
			holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.countText = (TextView) convertView.findViewById(R.id.tv_count_content);

			//地图图标
			holder.mapIcon = (ImageView) convertView.findViewById(R.id.iv_map_icon);

			holder.llBottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);

			holder.llCount = (LinearLayout) convertView.findViewById(R.id.ll_count);

			holder.llSource = (LinearLayout) convertView.findViewById(R.id.ll_source);

			//初始隐藏
			holder.statusText.setVisibility(View.GONE);

			holder.distanceText.setVisibility(View.GONE);

			holder.llBottom.setVisibility(View.GONE);

			holder.llCount.setVisibility(View.GONE);

			holder.llSource.setVisibility(View.GONE);

			//把组装好的holder放进标签中
			convertView.setTag(holder);
		}
		else 
		{
			// A recycled row still shows the previous element's visibility and text, which is why
			// every level branch below sets visibility again.
			holder = (ViewHolder) convertView.getTag();
		}

		//element元素能够知道自己的等级
		final ModelElement element = elements.get(position);
		
		int level = element.getLevel();
		//通过层级的增加改变空行的大小（缩进效果）
		holder.disclosureImg.setPadding(indentionBase * (level + 1) , holder.disclosureImg.getPaddingTop(), holder.disclosureImg.getPaddingRight(), holder.disclosureImg.getPaddingBottom());
		
		// 根据不同层级设置不同格式内容
		switch (level) 
		{
			//一级标题
			case 0:
				holder.contentText.setText(element.getContentText());
				holder.statusText.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.GONE);

				//底部/source/count都隐藏
				holder.llBottom.setVisibility(View.GONE);
				holder.llCount.setVisibility(View.GONE);
				holder.llSource.setVisibility(View.GONE);
				break;
			//二级标题
			case 1:
				   
				// Levels 0 and 1 are handled the same way: plain text, with every optional section
				// hidden.
				holder.contentText.setText(element.getContentText());
				holder.statusText.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.GONE);
				//底部/source/count都隐藏
				holder.llBottom.setVisibility(View.GONE);
				holder.llCount.setVisibility(View.GONE);
				holder.llSource.setVisibility(View.GONE);
				break;
			//三级标题
			case 2:

				//充电站的名字
				holder.contentText.setText(mContext.getResources().getString(R.string.chargepoles_name)+element.getContentText());


				//设置地址
				holder.addressText.setText(element.getHomebase().getAddress());

				//设置充电设备个数
				holder.countText.setText(String.valueOf(element.getChargePoleCount()));



				//设置点击地址图标跳转到地图
				holder.mapIcon.setOnClickListener(new View.OnClickListener() {
					// The listener keeps the element bound at this moment, so a tap opens that
					// element's homebase.
					@Override
					public void onClick(View v) {
						pageManager.switchPage(PageManager.PAGE_MAP,element.getHomebase());
					}
				});


				//status/distance隐藏
				holder.statusText.setVisibility(View.GONE);
				holder.distanceText.setVisibility(View.GONE);

				holder.llBottom.setVisibility(View.VISIBLE);
				holder.llCount.setVisibility(View.VISIBLE);
				break;
			//充电设备
			case 3:

				//设置充电设备名
				holder.contentText.setText(mContext.getResources().getString(R.string.chargepoles_title)+element.getContentText());

				//设置充电设备状态
				holder.statusText.setText(mContext.getResources().getString(R.string.chargepoles_status_normal));

				//设置充电设备到定位点的距离
				if(element.getChargePole().getDistance() == 0)
				{
					holder.distanceText.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.distanceText.setVisibility(View.VISIBLE);

					// Values under 1000 are shown as whole metres and larger ones as kilometres
					// with two decimals; 850 gives "850 m" and 2345 gives "2.35 km".
					if(element.getChargePole().getDistance() < 1000)
					{
						holder.distanceText.setText(String.format("%.0f",element.getChargePole().getDistance())+" m");
					}
					else
					{
						holder.distanceText.setText(String.format("%.2f",element.getChargePole().getDistance()/1000)+" km");
					}
				}

				holder.statusText.setVisibility(View.VISIBLE);

				//隐藏其他布局
				holder.llBottom.setVisibility(View.GONE);
				holder.llCount.setVisibility(View.GONE);
				holder.llSource.setVisibility(View.GONE);
			default:
				break;
		}

		// A closed parent shows the close arrow and an open parent shows the open arrow.
		if (element.isHasChildren() && element.isExpanded() == false) 
		{
			holder.disclosureImg.setImageResource(R.drawable.close);
			holder.disclosureImg.setVisibility(View.VISIBLE);
			 
		} else if (element.isHasChildren() && element.isExpanded()) 
		{
			holder.disclosureImg.setImageResource(R.drawable.open);
			holder.disclosureImg.setVisibility(View.VISIBLE);
			 
		} else if (!element.isHasChildren()) 
		{
			// A leaf keeps an invisible image so its text lines up with rows that do show an
			// arrow.
			holder.disclosureImg.setImageResource(R.drawable.close);
			holder.disclosureImg.setVisibility(View.INVISIBLE);
		}
		 
		return convertView;
	}

	//放置Item布局中的控件对应位置
	//也就是填写每次getView当中需要进行使用的控件
	static class ViewHolder 
	{
		ImageView disclosureImg;
		TextView	contentText;		//充电站名/充电设备名
		TextView	sourceText;			//信息来源
		TextView 	statusText;			//充电设备状态
		TextView	addressText;		//充电站地址
		TextView	distanceText;		//充电设备距离
		TextView	countText;			//充电桩个数
		ImageView	mapIcon;			//地图图标
		LinearLayout llBottom;
		LinearLayout llCount;
		LinearLayout llSource;
	}

}

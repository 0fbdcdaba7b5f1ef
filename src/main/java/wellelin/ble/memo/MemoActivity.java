/*
 * Lists stored AlcoRecord entries as numbered rows. On creation it gives the DataAccess singleton
 * this activity, reads every record with queryData and turns each into a map of id, date, time and
 * result. A SimpleAdapter binds each map to one memo_item row.
 */
package wellelin.ble.memo;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wellelin.ble.TitleActivity;
import wellelin.ble.data.DataAccess;
import wellelin.ble.object.AlcoRecord;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

public class MemoActivity extends TitleActivity {
	private final String TAG = MemoActivity.class.getSimpleName();
	
	ListView memolist;//歷史資料清單
	ArrayList<HashMap<String, Object>> alist = new ArrayList<HashMap<String,Object>>();
	SimpleAdapter sa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memo);
		UtilLog.d(TAG, "====onCreate====");
		init();		
	}//onCreate

	private void init() {
		memolist = (ListView) findViewById(R.id.memo_list);
		
		// Called before queryData so the singleton has this activity as its context when it reads
		// records.
		DataAccess.getInstance().getsqlhelper(this);
		List<AlcoRecord> records = DataAccess.getInstance().queryData();
		// With no records no adapter is set, so the list stays empty.
		if(records.size()>0){
			for(int i = 0; i<records.size(); i++){
				HashMap<String, Object> item = new HashMap<String, Object>();
				// Row labels count from 1 and pad to three digits, so the first record shows 001
				// and the twelfth shows 012; past 999 the label just grows longer.
				item.put("_id", String.format("%03d",i+1));
				item.put("date", records.get(i).getDate());
				item.put("time", records.get(i).getTime());
				item.put("result", records.get(i).getResult());
				alist.add(item);
			}//for
			sa = new SimpleAdapter(this,alist,R.layout.memo_item,
					new String[]{"_id","date","time","result"},
					new int[]{R.id.mi_id_tv,R.id.mi_date_tv,R.id.mi_time_tv,R.id.mi_result_tv});
			memolist.setAdapter(sa);
		}//if
		
	}//init
	

}//class MemoActivity

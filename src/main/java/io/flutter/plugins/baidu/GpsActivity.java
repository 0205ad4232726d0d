/*
 * Lets the user choose a point on a Baidu map and save it. The map first shows the device's
 * location fix, or a point saved earlier in preferences. The user can pick a city from a
 * province/city picker loaded from an asset, search for points of interest in that city, or reuse
 * recent search terms kept in preferences. Each choice ends in setMarker, which records the
 * coordinates. The change-location button then stores them with the area and address text and
 * posts the point, converted to WGS-84, on the EventBus.
 */
package io.flutter.plugins.baidu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.htyun.yunsj.R;

import io.flutter.plugins.util.Gps;
import io.flutter.plugins.util.PositionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class GpsActivity extends AppCompatActivity {

    LocationClient locationClient;
    MapView mMapView;
    TextView mTvArea;
    EditText editText;
    PoiSearch mPoiSearch;
    GeoCoder mCoder;
    /**
     * Trimmed text of the location field, updated by the watcher on every change, including the
     * setText calls made when a history entry or search result is picked.
     */
    String mSearchText;

    /**
     * Coordinates of the current marker in the map's bd09ll system, set only by setMarker and both
     * 0.0 until it first runs; sendLocation reads them.
     */
    double mLatitude;
    double mLongitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        findViewById(R.id.tvSearchHistory).setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(GpsActivity.this);
            // History is a single comma-separated preference string with the newest term first.
            String searchHistory = SPUtils.getInstance().getString("map_history");
            if (searchHistory.isEmpty()) {
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showLong("没有内容！");
                return;
            }

            // split drops trailing empty strings, so a stored "term," yields a one-element list.
            List<String> list = new ArrayList<>(Arrays.asList(searchHistory.split(",")));
            // Picking an entry only fills the location field; running the search still needs the
            // search button.
            OptionsPickerView historyPicker = new OptionsPickerBuilder(GpsActivity.this, (options1, option2, options3, v1) -> {
                editText.setText(list.get(options1));
            }) .addOnCancelClickListener(v12 -> {
                SPUtils.getInstance().put("map_history", "");
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
                ToastUtils.showLong("清除成功");
            }) .setCancelText("清空").build();
            historyPicker.setPicker(list);
            historyPicker.show();
        });
        // Province and city lists are loaded from assets before the area picker can be opened.
        initJsonData();
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.rlChangeLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the point last passed to setMarker, together with the current area and
                // address text.
                sendLocation(mLatitude,mLongitude);
            }
        });

        findViewById(R.id.rlSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only field neither changes the history nor searches.
                if(TextUtils.isEmpty(mSearchText)){
                    return;
                }

                String searchHistory = SPUtils.getInstance().getString("map_history");
                // Keeps the history most-recent-first and capped at 10: with "a,b,c", searching
                // "b" gives "b,a,c" and searching "d" gives "d,a,b,c"; at 10 entries a new term
                // drops the tenth before it is inserted at the front.
                if (!TextUtils.isEmpty(searchHistory)) {
                    List<String> list = new ArrayList<>(Arrays.asList(searchHistory.split(",")));
                    if (!list.contains(mSearchText)) {
                        if (list.size() == 10) {
                            list.remove(9);
                        }
                        list.add(0, mSearchText);
                        String joined = "";
                        for (int i = 0; i < list.size(); i++) {
                            if (i == list.size() - 1) {
                                joined = joined + list.get(i);
                            }else{
                                joined = joined + list.get(i) + ",";
                            }

                        }
                        SPUtils.getInstance().put("map_history", joined);
                    } else {
                        // A repeated term is moved to the front instead of being stored twice.
                        list.remove(mSearchText);
                        list.add(0, mSearchText);
                        String joined = "";
                        for (int i = 0; i < list.size(); i++) {
                            if (i == list.size() - 1) {
                                joined = joined + list.get(i);
                            }else{
                                joined = joined + list.get(i) + ",";
                            }
                        }
                        SPUtils.getInstance().put("map_history", joined);
                    }
                } else {
                    // The first term is saved with a trailing comma, and the next split ignores
                    // the empty piece after it.
                    SPUtils.getInstance().put("map_history", mSearchText + ",");
                }
                // History is updated before the search, so a term is recorded even when the search
                // finds nothing.
                searchPoi();
            }
        });
        findViewById(R.id.rlArea).setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(GpsActivity.this);
            // Two-level picker over provinces and their cities; the third-level area lists are not
            // passed to it.
            OptionsPickerView pvOptions = new OptionsPickerBuilder(GpsActivity.this,new OnOptionsSelectListener(){
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String area = "";
                    // Guards against empty data from a failed asset parse, in which case the label
                    // becomes empty. Only the city name is shown, and searchPoi uses it as the
                    // city.
                    if (options2Items.size() > 0 && options2Items.get(options1).size() > 0)
                        area = options2Items.get(options1).get(options2);
                    mTvArea.setText(area);
                }
            }).build();
            pvOptions.setPicker(options1Items, options2Items);//二级选择器
            pvOptions.show();
        });

        editText = findViewById(R.id.etLocation);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTvArea = findViewById(R.id.tvArea);

        mMapView = findViewById(R.id.mapView);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Sets the initial zoom level to 16 before any location is known.
        builder.zoom(16.0f);
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        mPoiSearch = PoiSearch.newInstance();
        OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // Runs when the city search from searchPoi returns; a null result list means no
                // matches, and nothing is shown.
                KeyboardUtils.hideSoftInput(GpsActivity.this);
                List<PoiInfo> allPoi = poiResult.getAllPoi();
                if(allPoi==null){
                    return;
                }
                OptionsPickerView pvOptions = new OptionsPickerBuilder(GpsActivity.this,new OnOptionsSelectListener(){
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        PoiInfo poiInfo = allPoi.get(options1);
                        editText.setText(poiInfo.name);
                        setMarker(poiInfo.location.latitude, poiInfo.location.longitude);
                    }
                }).setTitleSize(20).build();
                // Labels are built in the same order as allPoi, so the picker's first index
                // selects the matching PoiInfo; for example, a result named Park at Road 1 appears
                // as "Park(Road 1)".
                List<String> list = new ArrayList<>();
                for(int i=0,max=allPoi.size();i<max;i++){
                    PoiInfo poiInfo = allPoi.get(i);
                    list.add(poiInfo.name+"("+poiInfo.getAddress()+")");
                }
                pvOptions.setPicker(list);
                pvOptions.show();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        };

        mPoiSearch.setOnGetPoiSearchResultListener(listener);

        try {
            // Privacy consent is set before the client is constructed; any failure in this block
            // is logged, and the screen keeps working without device fixes.
            LocationClient.setAgreePrivacy(true);
            locationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            // bd09ll keeps fixes in the same coordinate system as the map and as the input that
            // sendLocation converts to WGS-84.
            option.setCoorType("bd09ll");
            // Address lookup fills getCity and getAddrStr, which the listener shows when no point
            // is saved.
            option.setIsNeedAddress(true);
            locationClient.setLocOption(option);
            MyLocationListener myLocationListener = new MyLocationListener();
            locationClient.registerLocationListener(myLocationListener);
            // Once started, fixes arrive asynchronously in MyLocationListener; the client is
            // stopped in onDestroy.
            locationClient.start();
        } catch (Exception e) {
            Log.e("kkk", e.getLocalizedMessage());
            e.printStackTrace();
        }

        // The geocoder's listener places a marker for each successful result.
        mCoder = GeoCoder.newInstance();
        mCoder.setOnGetGeoCodeResultListener(geoCoderListener);
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                if (bdLocation == null || mMapView == null) {
                    return;
                }
                // A saved location takes precedence over the device fix. Its format is
                // "lat,lon,area,address", written by sendLocation; for example
                // "30.5,114.3,CityA,Road 1" gives split[0] to split[3]; the limit keeps an empty
                // address and one with commas. A short or malformed value throws, the exception is
                // logged, and the update is skipped.
                String location = SPUtils.getInstance().getString("pre_location");
                if (TextUtils.isEmpty(location)) {
                    mTvArea.setText(bdLocation.getCity());
                    editText.setText(bdLocation.getAddrStr());
                    setMarker(bdLocation.getLatitude(), bdLocation.getLongitude());
                } else {
                    String[] split = location.split(",", 4);
                    mTvArea.setText(split[2]);
                    editText.setText(split[3]);
                    setMarker(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                }
            } catch (Exception e) {
                Log.e("kkk", e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view must follow the activity's pause as well as its resume.
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view, stops location updates and frees the search and geocoder
        // instances created in onCreate.
        mMapView.onDestroy();
        mMapView.getMap().setMyLocationEnabled(false);
        locationClient.stop();
        mPoiSearch.destroy();
        mCoder.destroy();
    }

    // geo搜索结果监听器
    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A missing result or location, or any error code other than NO_ERROR, leaves the
            // current marker unchanged.
            if (result == null
                    || result.getLocation() == null) {
                return;
            }
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }

            double latitude = result.getLocation().latitude;
            double longitude = result.getLocation().longitude;
            setMarker(latitude, longitude);
        }

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        }
    };

    private void searchPoi() {
        // The area label, set by the picker or by a location fix, is the city the search is
        // limited to through cityLimit(true); pageNum 0 asks for the first page.
        String city = mTvArea.getText().toString();
        mPoiSearch.searchInCity(new PoiCitySearchOption()
                .city(city)
                .scope(2)
                .keyword(mSearchText)
                .pageNum(0)
                .cityLimit(true));
    }

    @SuppressLint("ResourceType")
    private void setMarker(double latitude, double longitude){
        // Clearing all overlays first keeps a single marker on the map.
        mMapView.getMap().clear();
        // Coordinates are stored before drawing, so they stay current for sendLocation even if the
        // marker or camera update throws.
        mLatitude = latitude;
        mLongitude = longitude;
        try {
            //定义Maker坐标点
            BitmapDescriptor descriptor = BitmapDescriptorFactory
                    .fromBitmap(ImageUtils.getBitmap(R.drawable.location));
            LatLng point = new LatLng(mLatitude, mLongitude);
            //构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions()
                    .position(point)
                    .icon(descriptor);
            //在地图上添加Marker，并显示
            mMapView.getMap().addOverlay(option);
            LatLng target = new LatLng(mLatitude,mLongitude);
            MapStatus mMapStatus = new MapStatus.Builder().target(target).build();
            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            // Animates the camera to centre on the new point.
            mMapView.getMap().animateMapStatus(mMapStatusUpdate);
        } catch (Exception e) {
            Log.e("kkk", e.getLocalizedMessage());
        }
    }

    private void sendLocation(double latitude,double longitude){
        // MyLocationListener reads this string back on later fixes, so the chosen point replaces
        // the device position the next time a fix arrives.
        SPUtils.getInstance().put("pre_location", latitude+ "," + longitude + "," + mTvArea.getText().toString().trim() + "," + editText.getText().toString().trim());
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.showLong("修改成功");
        // Converts from bd09ll to WGS-84, then posts the pair as a plain "lat,lon" String event
        // for any subscriber that takes a String.
        Gps gps =  PositionUtil.bd09ToGps84(latitude, longitude);
        EventBus.getDefault().post(gps.getWgLat()+","+gps.getWgLon());
    }


    /**
     * Province entries parsed from province.json; options2Items and options3Items are indexed in
     * parallel with this list.
     */
    private List<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Builds the parallel lists: for province i, options2Items.get(i) holds its city names and
     * options3Items.get(i).get(c) holds the areas of city c. For example, a province with cities A
     * and B gives [A, B] and two area lists.
     */
    private void initJsonData() {//解析数据
        options1Items = parseData(ResourceUtils.readAssets2String("province.json"));//获取assets目录下的json文件数据
        for (int i = 0; i < options1Items.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < options1Items.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = options1Items.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();
                City_AreaList.addAll(options1Items.get(i).getCityList().get(c).getArea());
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Parses a JSON array into JsonBean objects with Gson. On a parse error the stack trace is
     * printed and the entries converted so far are returned, so bad input gives a shorter or empty
     * list instead of an exception.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return detail;
    }
}

/*
 * Builds the province, city, district and postcode tables for a picker from one raw text file.
 * initProvinceDatas must be called before the fields are read. It fills the maps and the province
 * array, then selects the first province, that province's first city, that city's first district
 * and that district's postcode.
 */
package cn.com.cylalix.bleswiping.ui.activity;

import cn.com.cylalix.jl.mohurd.bleswiping.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区选择的基础Activity：从res/raw/province_data读取省、市、区及邮编。
 * 文件每行一个区："省,市,区,邮编"，按出现顺序排列。
 */
public abstract class DesBaseActivity extends BaseActivity {

    /**
     * 所有省
     */
    protected String[] mProvinceDatas = new String[0];
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * key - 区 values - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

    /**
     * 当前省的名称
     */
    protected String mCurrentProviceName;
    /**
     * 当前市的名称
     */
    protected String mCurrentCityName;
    /**
     * 当前区的名称
     */
    protected String mCurrentDistrictName = "";
    /**
     * 当前区的邮政编码
     */
    protected String mCurrentZipCode = "";

    /**
     * 解析省市区数据，并把第一个省、市、区设为当前选中
     */
    protected void initProvinceDatas() {
        // Linked maps keep the file's order, so the first province, city and district read come
        // first in each array.
        Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
        Map<String, List<String>> districts = new LinkedHashMap<String, List<String>>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getResources()
                    .openRawResource(R.raw.province_data), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: "P,C,D,Z" gives province P, city C, district D and postcode Z. Lines
                // with fewer than four fields, such as blank lines, are skipped.
                String[] item = line.trim().split(",");
                if (item.length < 4) {
                    continue;
                }
                if (!cities.containsKey(item[0])) {
                    cities.put(item[0], new ArrayList<String>());
                }
                // A city is added once per province. Its district list is created at the same
                // moment and is keyed by the city name alone.
                if (!cities.get(item[0]).contains(item[1])) {
                    cities.get(item[0]).add(item[1]);
                    districts.put(item[1], new ArrayList<String>());
                }
                districts.get(item[1]).add(item[2]);
                // Postcodes are keyed by district name, so a repeated district name keeps the last
                // postcode read.
                mZipcodeDatasMap.put(item[2], item[3]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        mProvinceDatas = cities.keySet().toArray(new String[0]);
        for (Map.Entry<String, List<String>> entry : cities.entrySet()) {
            mCitisDatasMap.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        for (Map.Entry<String, List<String>> entry : districts.entrySet()) {
            mDistrictDatasMap.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        // With an empty file, the current names keep their defaults. Each city list and district
        // list holds at least one entry, because the line that creates a list also adds to it, so
        // the [0] lookups find a value.
        if (mProvinceDatas.length > 0) {
            mCurrentProviceName = mProvinceDatas[0];
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[0];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
        }
    }
}

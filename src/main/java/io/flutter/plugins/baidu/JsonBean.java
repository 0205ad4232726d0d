/*
 * Gson model for one province of the area data, exposing its city list and, for the picker, its
 * name as the shown text.
 */
package io.flutter.plugins.baidu;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * One province of assets/province.json: its name and cities, each city with its areas.
 * The area picker shows the province's name.
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Each city keeps its areas as plain strings, so the deepest level shows them exactly as
     * stored.
     */
    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}

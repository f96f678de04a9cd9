package com.draranor.model;

/**
 * One store of a company on the map.
 */
public class CompanyForMap {

    private int companyId, storeId;
    private String companyName, companyAddress, companyCity, companyLogo, companyMapLogo;
    private double latitude, longitude;

    public CompanyForMap(int companyId, String companyName, String companyAddress, String companyCity, String companyLogo,
                         String companyMapLogo, int storeId, double latitude, double longitude) {
        this.companyId = companyId;
        this.companyName = companyName;
        this.companyAddress = companyAddress;
        this.companyCity = companyCity;
        this.companyLogo = companyLogo;
        this.companyMapLogo = companyMapLogo;
        this.storeId = storeId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyMapLogo() {
        return companyMapLogo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

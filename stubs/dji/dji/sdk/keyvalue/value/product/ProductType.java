// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.value.product;

public enum ProductType {
    DJI_MAVIC_3_ENTERPRISE_SERIES, DJI_MATRICE_4_SERIES, DJI_MATRICE_400, M300_RTK, M350_RTK
}

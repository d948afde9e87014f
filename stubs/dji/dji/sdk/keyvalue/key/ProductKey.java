// Stand-in for DJI's Mobile SDK (not served here): written from the calls in com.torbenor.djidrivers.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.product.ProductType;

public class ProductKey {
    public static final DJIKeyInfo<ProductType> KeyProductType = new DJIKeyInfo<>("Product.ProductType");
}

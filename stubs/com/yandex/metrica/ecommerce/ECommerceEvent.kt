// Stand-in for the analytics SDK's e-commerce event (not served by any registry here).
package com.yandex.metrica.ecommerce

data class ECommerceEvent(val type: String, val screen: String?, val productSku: String?)

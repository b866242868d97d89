/*
 * Row kinds that RecommendedOrderCreator switches on: the main order header, sub-order headers and
 * the item rows under them.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

public enum RowRecommendedOrderType {
    MainOrder,
    SubOrder,
    OrderItem
}

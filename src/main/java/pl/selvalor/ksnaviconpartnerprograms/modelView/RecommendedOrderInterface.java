/*
 * Contract for a recommended-order source whose rows are rebuilt from a days-of-supply value and a
 * filter clause, then read back.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderObject;

public interface RecommendedOrderInterface 
{
	void updateDaysOfSupplyAndWhereClause(Integer daysOfSupply, String whereClause);
	ArrayList<RowRecommendedOrderObject> getRowRecommendedOrderObjects();
}

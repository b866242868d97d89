/*
 * Gathers fixed descriptive fields plus custom pairs and flattens them into one ordered string
 * map.
 */
package pl.selvalor.ksnaviconcommon.modelService

class ApplicationInsightsValue {
	var systemName: String = ""
	var systemVersion: String = ""
	var moduleName: String = ""
	var moduleNumber: String = ""
	var operatorId: String = ""
	var customValues: Map<String, String> = emptyMap()

	val values: Map<String, String>
		get() {
			val map = LinkedHashMap<String, String>()
			map["SystemName"] = systemName
			map["SystemVersion"] = systemVersion
			map["ModuleName"] = moduleName
			map["ModuleNumber"] = moduleNumber
			map["OperatorId"] = operatorId
			// Added last, so a custom entry whose key matches a fixed one, such as SystemName,
			// replaces that field's value.
			map.putAll(customValues)

			return map
		}
}

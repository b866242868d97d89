/*
 * The module a statistic reports as; only Android is defined.
 */
package pl.selvalor.ksnaviconcommon.webservice

enum class ApplicationModule (val number: Int, val text: String){
    Android(1,"Mobile-Android");
}

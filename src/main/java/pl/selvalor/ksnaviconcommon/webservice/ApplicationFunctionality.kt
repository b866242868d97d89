/*
 * Functional areas a statistic is tagged with, each with a number and display text.
 */
package pl.selvalor.ksnaviconcommon.webservice

enum class ApplicationFunctionality (val number: Int, val text: String){
    Login(0, "Logowanie do systemu"),
    Order(1, "Zamówienia"),
    Event(2, "Zdarzenia"),
    Contract(3,"Kontrakty"),
    Training(4,"Szkolenia")
}

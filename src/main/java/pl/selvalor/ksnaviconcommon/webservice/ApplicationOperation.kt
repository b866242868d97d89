/*
 * Operations a statistic can name; sendStatisticDiagnostic copies text into operationName.
 */
package pl.selvalor.ksnaviconcommon.webservice

enum class ApplicationOperation (val number: Int, val text: String){
    /**
     * Numbers start at 1 here, unlike ApplicationFunctionality, which starts at 0.
     */
    MakingOrder(1, "Tworzenie zamówienia"),
    Logging(2, "Logowanie"),
    PlanningEvent(3, "Zaplanowanie zdarzenia"),
    RealizationEvent(4, "Zrealizowanie zdarzenia"),
    RealizationEventActivity(5, "Zrealizowanie czynności"),
    SendInviteToContract(6,"Wysłanie zaproszenia"),
    CreateContractOffer(7,"Tworzenie oferty indywidualnej kontraktu"),
    RealizationTrainingReport(8,"Realizacja szkolenia")
}

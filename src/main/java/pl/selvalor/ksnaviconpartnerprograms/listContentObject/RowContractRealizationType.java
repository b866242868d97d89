package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

public enum RowContractRealizationType {
    HEADERREALIZATION, //Sekcja z nagłówkiem
    HEADERREALIZATIONANDGOAL, //Sekcja z nagłówkiem i celem
    ITEMREALIZATION // Wiersz
}

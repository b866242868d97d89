/*
 * Enumerates three offer modes; declaration order fixes each constant's ordinal.
 */
package pl.selvalor.ksnaviconcommon.model.dictionary

enum class OfferMode {
	PrepareByContractOrganizer,
	Individual,
	General
}

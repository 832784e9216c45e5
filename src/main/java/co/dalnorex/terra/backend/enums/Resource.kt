/*
 * Lists the data sources as enum constants, each with a lowercase resource string that need not
 * match the constant's name, as EIGHTSLEEP carries "eight".
 */
package co.dalnorex.terra.backend.enums

public enum class Resource(public val resource: String) {
  CONCEPT2("concept2"),
  COROS("coros"),
  EIGHTSLEEP("eight"),
  FATSECRET("fatsecret"),
  FITBIT("fitbit"),
  FREESTYLELIBRE("freestylelibre"),
  GARMIN("garmin"),
  GOOGLE("google"),
  IFIT("ifit"),
  MYFTINESSPAL("myfitnesspal"),
  NUTRACHECK("nutracheck"),
  OMRON("omron"),
  OURA("oura"),
  PELOTON("peloton"),
  POLAR("polar"),
  PUL("pul"),
  SUUNTO("suunto"),
  TEMPO("tempo"),
  TRAININGPEAKS("trainingpeaks"),
  UNDERARMOUR("underarmour"),
  WAHOO("wahoo"),
  WITHINGS("withings"),
  ZWIFT("zwift"),
}

/*
 * Fits the positive-incident case into IncidentListActivity: it names the server call and the
 * title, picks the details screen, turns one JSON row and its documents into a
 * PositiveIncident_Dto, and gives the three texts of its list row (type, formatted incident date,
 * category).
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.PositiveIncident_Dto
import com.oblaro.academiarru.Utils.ProjectUtils
import org.json.JSONObject
import java.io.Serializable

/** The student's positive incidents ("positiveIncidentList"); a row opens PositiveIncidentDetailsActivity. */
class IncidentPositiveActivity : IncidentListActivity() {
    override val callFor = "positiveIncidentList"
    override val screenTitle: String get() = translationManager.POSITIVE_INCIDENT_KEY
    override val detailsScreen: Class<*> = PositiveIncidentDetailsActivity::class.java

    /**
     * As in the negative case, a missing "incidentType" object throws, but "category" is optional:
     * when it is absent the category is null, not "". The row's "awardName" is stored as the
     * honour name.
     */
    override fun incidentOf(row: JSONObject, documents: ArrayList<DisciplinaryDocument_Dto>): Serializable =
        PositiveIncident_Dto(
            row.getJSONObject("incidentType").optString("value"), row.optLong("incidentDate"),
            row.optJSONObject("category")?.optString("value"), row.optString("details"),
            row.optString("remarks"), row.optString("rating"), studentsInvolved(row),
            row.optString("awardName"), reporterId(row), reporterName(row), documents
        )

    override fun rowTextsOf(incident: Serializable): Array<String> {
        // Throws ClassCastException for anything but a PositiveIncident_Dto.
        val item = incident as PositiveIncident_Dto
        return arrayOf(
            ProjectUtils.getCorrectedString(item.incidentType),
            ProjectUtils.getAcademiaFormatLongDate(item.incidentDate, this),
            ProjectUtils.getCorrectedString(item.categoryIncident)
        )
    }
}

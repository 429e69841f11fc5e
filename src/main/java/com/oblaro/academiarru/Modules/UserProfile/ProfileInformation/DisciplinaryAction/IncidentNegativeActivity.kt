/*
 * Fits the negative-incident case into IncidentListActivity: it names the server call and the
 * title, picks the details screen a row opens, turns one JSON row plus its already-built document
 * list into a NegativeIncident_Dto, and gives the three texts of that incident's list row (type,
 * formatted incident date, action taken).
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction

import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.DisciplinaryDocument_Dto
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.DisciplinaryAction.Models.NegativeIncident_Dto
import com.oblaro.academiarru.Utils.ProjectUtils
import org.json.JSONObject
import java.io.Serializable

/** The student's negative incidents ("negativeIncidentList"); a row opens NegativeIncidentDetailsActivity. */
class IncidentNegativeActivity : IncidentListActivity() {
    override val callFor = "negativeIncidentList"
    override val screenTitle: String get() = translationManager.NEGATIVE_INCEDENT_KEY
    override val detailsScreen: Class<*> = NegativeIncidentDetailsActivity::class.java

    /**
     * getJSONObject throws when "incidentType" is missing or is not an object, so such a row fails
     * to convert; every other field uses opt, so a missing text becomes "" and a missing date 0.
     */
    override fun incidentOf(row: JSONObject, documents: ArrayList<DisciplinaryDocument_Dto>): Serializable =
        NegativeIncident_Dto(
            row.getJSONObject("incidentType").optString("value"), row.optLong("incidentDate"),
            row.optLong("dateOfAction"), row.optString("actionTaken"), row.optString("details"),
            row.optString("remarks"), row.optString("rating"), studentsInvolved(row),
            reporterId(row), reporterName(row), documents
        )

    override fun rowTextsOf(incident: Serializable): Array<String> {
        // Throws ClassCastException for anything but a NegativeIncident_Dto, such as a positive
        // incident.
        val item = incident as NegativeIncident_Dto
        return arrayOf(
            ProjectUtils.getCorrectedString(item.incidentType),
            ProjectUtils.getAcademiaFormatLongDate(item.incidentDate, this),
            ProjectUtils.getCorrectedString(item.actionTaken)
        )
    }
}

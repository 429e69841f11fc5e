/*
 * Shows a student's personal details in an editable form and sends changes back to the server. On
 * creation it fetches the profile through OptimizedServerCallAsyncTask. onTaskComplete receives
 * each answer keyed by "callFor", keeps the profile JSON in getJsonData and fills the text fields,
 * then starts five more requests whose answers fill the salutation and language spinners and the
 * disabilities and education pickers. Choices from spinners and dialogs go into the selected*
 * fields and the *SelectedList lists, and submitPersonalDetails merges them with the stored
 * profile into a PUT request. A file picked through myLauncher is uploaded after a successful PUT,
 * and the screen closes only when the last call in that chain succeeds.
 */
package com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.StringRequestListener
import com.oblaro.academiarru.Helpers.Consts
import com.oblaro.academiarru.Helpers.FileCompressHelper
import com.oblaro.academiarru.Helpers.ScopedStorageHelper
import com.oblaro.academiarru.Manager.ZipManager
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters.CorrespondenceLanguageAdapter
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters.CurrentEducationAdapter
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters.DisabilitiesAdapter
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Adapters.SalutationAdapter
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.CurrentEducation_Dto
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Disabilities_Dto
import com.oblaro.academiarru.Modules.UserProfile.ProfileInformation.PersonalDetails.Models.Profile_Dto
import com.oblaro.academiarru.Networking.OptimizedServerCallAsyncTask
import com.oblaro.academiarru.R
import com.oblaro.academiarru.Utils.BaseActivity
import com.oblaro.academiarru.Utils.ConnectionDetector
import com.oblaro.academiarru.Utils.ProjectUtils
import com.oblaro.academiarru.Utils.ProjectUtils.convertTimestampToDate2
import com.oblaro.academiarru.Utils.ProjectUtils.disableSpinner
import com.oblaro.academiarru.Utils.ProjectUtils.getAcademiaFormatDate
import com.oblaro.academiarru.Utils.ProjectUtils.getCorrectedString
import com.oblaro.academiarru.Utils.ProjectUtils.getDateFormat
import com.oblaro.academiarru.Utils.ProjectUtils.getExtensionType
import com.oblaro.academiarru.Utils.ProjectUtils.showDialog
import com.oblaro.academiarru.Utils.ProjectUtils.showDocIcon
import com.oblaro.academiarru.Utils.ProjectUtils.showLog
import com.oblaro.academiarru.Utils.ProjectUtils.showLong
import com.oblaro.academiarru.databinding.MyPersonalDetailsActivityBinding

import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale

import org.apache.commons.io.FilenameUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * onClick and onTaskComplete are overrides of BaseActivity members. The activity passes itself to
 * OptimizedServerCallAsyncTask, so each server answer comes back through onTaskComplete with the
 * request name under "callFor".
 */
class MyPersonalDetailsActivity : BaseActivity() {
    /**
     * Set in onCreate and dereferenced with !! in many callbacks, so it must not be read before
     * onCreate runs.
     */
    private var mContext: Context? = null
    /**
     * Salutation and language ids read from the fetched profile's person object. -1 stays when the
     * profile has no such entry. These ids are matched against the downloaded option lists to find
     * each spinner's starting row.
     */
    var salutationId = -1
    var correspondencelanguageId = -1
    var contactlanguageId = -1
    lateinit var binding: MyPersonalDetailsActivityBinding
    /**
     * The full profile response from the "profileDetails" call. submitPersonalDetails copies most
     * fields from it unchanged, so the request it builds can only be as complete as this object.
     */
    var getJsonData: JSONObject? = null
    /**
     * Option rows for the salutation spinner. The same correspondenceLanguageList and
     * correspondenceLanguageAdapter fields are filled by both the correspondence and the contact
     * language answers, so after both arrive they hold whichever answer came last.
     */
    var salutationList: ArrayList<Profile_Dto>? = null
    var correspondenceLanguageList: ArrayList<Profile_Dto>? = null
    var salutationAdapter: SalutationAdapter? = null
    var correspondenceLanguageAdapter: CorrespondenceLanguageAdapter? = null
    /**
     * Spinner row indices, not server ids. Each is the position in its option list whose id equals
     * the profile id. It is used both for the first setSelection and for shading that row in the
     * dropdown.
     */
    var salutationId1 = 0
    var correspondencelanguageId1 = 0
    var contactlanguageId1 = 0
    /**
     * Ids chosen in the spinners, written by the item-selected listeners and read only by
     * submitPersonalDetails. The "Select" rows carry -1 for salutation and 0 for languages, and
     * the submit code skips any value that marks no choice.
     */
    var selectedSalutationId = 0
    var selectedCorrespondenceLangId = 0
    var selectedContactLangId = 0
    /**
     * uri is the picked content. filePath is the file that will be uploaded, either the compressed
     * media file or the zip built from the pick. docFileName and fileSize are only shown on
     * screen.
     */
    private var uri: Uri? = null
    private var filePath: File? = null
    private var docFileName: String = ""
    private var fileSize: String? = null


    /**
     * disabilitiesList holds every option from the server. disabilitiesSelectedList holds the
     * chosen DTOs that are sent on submit. disabilitieIdsList holds the ids that were already
     * chosen in the fetched profile. The ids list is filled before the options arrive and is used
     * only to preselect.
     */
    var disabilitiesList: ArrayList<Disabilities_Dto>? = null
    var disabilitiesSelectedList: ArrayList<Disabilities_Dto>? = null
    var disabilitieIdsList: ArrayList<Int>? = null
    var disabilitiesAdapter: DisabilitiesAdapter? = null

    /**
     * Same roles as the disabilities fields above, for current education interventions.
     */
    var currentEducationList: ArrayList<CurrentEducation_Dto>? = null
    var currentEducationSelectedList: ArrayList<CurrentEducation_Dto>? = null
    var currentEducationIdsList: ArrayList<Int>? = null
    var currentEducationAdapter: CurrentEducationAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before Initialize and populateContent, because both touch its
        // views.
        binding = MyPersonalDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        showLog(TAG, "onCreate Start")

        mContext = this
        // Labels and listeners are set up before the fetch starts, so the fields are ready when
        // the first answer arrives.
        Initialize()
        populateContent()
    }

    /**
     * Sets the static text and click handling. Field values are filled later from the server
     * answers.
     */
    private fun Initialize() {

        // Uppercasing with Locale.ROOT gives the same title whatever the device language is, so
        // casing rules for one locale do not change letters such as i.
        binding.header.tvTitle.text = "EDIT " + getString(R.string.personal_details).uppercase(Locale.ROOT)
        // All four views send clicks to this activity's onClick, which dispatches on the view id.
        binding.header.ivClose.setOnClickListener(this)
        binding.btnBrowse.setOnClickListener(this)
        binding.ivCancel.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)

        // The field labels come from translationManager rather than string resources.
        binding.tvSalutation1.text = translationManager.SALUTATION_KEY
        binding.tvPOB1.text = translationManager.PLACE_OF_BIRTH_KEY
        binding.tvPOBOL1.text = translationManager.PLACE_OF_BIRTH_OTHER_LANGUAGE_KEY
        binding.tvAadhaarNumber1.text = translationManager.AADHAAR_CARD_NO_KEY
        binding.tvDisabilities1.text = translationManager.DISABILITIES_KEY
        binding.tvCurrentEducation1.text = translationManager.CURRENT_EDUCATION_INTERVENTIONS_KEY
        binding.tvCorrespondanceLanguage1.text = translationManager.CORRESPONDANCE_LANGUAGE_KEY
        binding.tvContactLanguage1.text = translationManager.CONTACT_LANGUAGE_KEY
        binding.tvUploadDocument1.text = translationManager.UPLOAD_DOCUMENT_KEY
    }

    /**
     * Starts the chain of requests. Only the "profileDetails" answer triggers the follow-up
     * requests, so when the device is offline here, nothing else on the screen is loaded and
     * submit stays inactive.
     */
    private fun populateContent() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            // The dialog stays up through the profile answer and is hidden by whichever follow-up
            // answer arrives first, or by the catch in the profile branch.
            showProgressDialog(this)
            val optimizedServerCallAsyncTask = OptimizedServerCallAsyncTask(this, this, "profileDetails")
            optimizedServerCallAsyncTask.execute()
        } else {
            showLong(
                mContext, "Please Check Your Internet Connection!"
            )
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // The view is dereferenced with !!, so a null view would throw here.
        when (v!!.id) {
            R.id.ivClose -> {
                finish()
            }

            R.id.btnBrowse -> {
                // The request code 100 passed here is the one onRequestPermissionsResult checks.
                // The picker opens directly when the permission is already held. Otherwise it
                // opens after the user grants it.
                if (ProjectUtils.hasPermissionInManifest(this@MyPersonalDetailsActivity, 100, ScopedStorageHelper.permission)) {
                    //Launch File Explorer
                    pickFileFromStorage()
                }
            }

            // Hiding llAttachment is what stops the upload, because the submit response only
            // uploads while that layout is visible. filePath keeps its value but is no longer
            // used.
            R.id.ivCancel -> {
                binding.llAttachment.visibility = View.GONE
                binding.tvAttachment.text = ""
                uri = null
            }
            // Submitting needs the profile response that is stored in getJsonData by the
            // "profileDetails" branch of onTaskComplete; without it (offline, failed or not yet
            // answered) nothing is sent. The progress dialog shown here is hidden on error, or
            // stays up until the screen closes after success.
            R.id.btnSubmit -> {
                if (getJsonData != null) {
                    showProgressDialog(mContext)
                    submitPersonalDetails(getJsonData!!)
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so the registration happens while the activity is
     * being constructed. AndroidX requires that, before the activity is started. On success the
     * callback resolves the picked file, checks its size, and then either compresses it or zips it
     * into filePath for the later upload.
     */
    private val myLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result != null && result.resultCode == Activity.RESULT_OK) {
                if (result.data != null) {
                    uri = result.data!!.data
                    if (uri != null) {
                        try {
                            // Turns the content uri into a file-system path. A null or empty
                            // result takes the "something went wrong" branch further down.
                            val filePath = ScopedStorageHelper.getFilePath(
                                mContext!!, uri!!
                            )
                            if (filePath != null && !filePath.equals("", ignoreCase = true)) {
                                // The local val filePath shadows the field, so this.filePath is
                                // used from here on to mean the File field.
                                this.filePath = File(filePath)
                                // A resolved path with no file behind it is reported as an error
                                // below.
                                if (!this.filePath!!.exists()) {
                                    throw FileNotFoundException(filePath)
                                }
                                // Integer division in whole KB, compared against Consts.FILE_SIZE,
                                // which must therefore be in KB too. For example, a 3,000,000-byte
                                // file gives 3,000,000 / 1024 = 2929 KB.
                                val fileSizeInKB = this.filePath!!.length() / 1024
                                //Limit 25 mb
                                if (fileSizeInKB < Consts.FILE_SIZE) {
                                    // The type is chosen from the lower-cased extension, so
                                    // "PHOTO.JPG" and "photo.jpg" map the same way.
                                    val fileType: Int =
                                        getExtensionType(FilenameUtils.getExtension(filePath).lowercase(Locale.ROOT))

                                    // Only 1 and 2 are handled. For any other value nothing on
                                    // screen changes and llAttachment keeps its earlier
                                    // visibility, although uri and this.filePath have already been
                                    // replaced.
                                    when (fileType) {
                                        1 -> {
                                            //Only media files are compressed
                                            this.filePath = compressMediaFile(mContext, this.filePath)
                                            // The size shown is that of the compressed result, not
                                            // of the picked file.
                                            this.fileSize =
                                                FileCompressHelper.getReadableFileSize(this.filePath!!.length())
                                            binding.tvSize.text = "($fileSize)"
                                            binding.llAttachment.visibility = View.VISIBLE
                                            binding.llSelectFile.visibility = View.GONE
                                            // The name shown is the original one, even though the
                                            // compressed file is what gets uploaded. For example,
                                            // "/storage/docs/report.jpg" shows as "report.jpg".
                                            this.docFileName = filePath.substring(
                                                filePath.lastIndexOf("/") + 1
                                            )
                                            binding.tvAttachment.text = docFileName
                                            binding.ivAttachment.setImageResource(
                                                showDocIcon(docFileName)
                                            )
                                        }

                                        2 -> {
                                            //Non media files are packed into a zip
                                            val baseName =
                                                FilenameUtils.getBaseName(filePath)
                                            // Zips are written into an app-specific folder under
                                            // "Academia/Zip", so picking another file with the
                                            // same base name replaces the earlier zip path.
                                            val zipDirPath = ScopedStorageHelper.getAppSpecificAlbumStorageDir(
                                                mContext!!,
                                                "Academia" + File.separator + "Zip"
                                            )
                                            // For "/storage/docs/report.docx" the base name is
                                            // "report", so the zip becomes
                                            // "<zipDirPath>/report.zip".
                                            val zipFilePath = "$zipDirPath/$baseName.zip"
                                            // The picked file is zipped alone, as a one-element
                                            // array.
                                            ZipManager.zip(
                                                arrayOf(this.filePath!!.absolutePath),
                                                zipFilePath
                                            )
                                            // From here on the zip, not the picked document, is
                                            // what uploadDocument sends.
                                            this.filePath = File(zipFilePath)
                                            this.fileSize =
                                                FileCompressHelper.getReadableFileSize(this.filePath!!.length())
                                            binding.tvSize.text = "($fileSize)"
                                            binding.llAttachment.visibility = View.VISIBLE
                                            binding.llSelectFile.visibility = View.GONE
                                            // The name and size shown on screen come from the zip,
                                            // unlike the media branch, which shows the original
                                            // name.
                                            this.docFileName = zipFilePath
                                                .substring(zipFilePath.lastIndexOf("/") + 1)
                                            binding.tvAttachment.text = docFileName
                                            binding.ivAttachment.setImageResource(
                                                showDocIcon(docFileName)
                                            )
                                        }
                                    }
                                } else {
                                    // Files at or above the limit are rejected. The select view is
                                    // shown again so another file can be picked.
                                    binding.llAttachment.visibility = View.GONE
                                    binding.llSelectFile.visibility = View.VISIBLE
                                    showLong(
                                        mContext,
                                        getString(R.string.can_not_upload_document)
                                    )
                                }
                            } else {
                                // The uri could not be mapped to a usable path.
                                binding.llAttachment.visibility = View.GONE
                                binding.llSelectFile.visibility = View.VISIBLE
                                showLong(mContext, getString(R.string.something_went_wrong))
                            }
                        } catch (e: Exception) {
                            // Catches the FileNotFoundException thrown above as well as any
                            // compression or zip failure. The views keep whatever state they had
                            // before.
                            e.printStackTrace()
                            showLog(
                                TAG, "" + e.message
                            )
                            showLong(mContext, getString(R.string.something_went_wrong))
                        }
                    } else {
                        // The result carried an intent whose data uri was null.
                        showLong(mContext, getString(R.string.something_went_wrong))
                    }
                }
            }

        }

    /**
     * Opens the system document picker. The chosen file comes back through myLauncher.
     */
    private fun pickFileFromStorage() {
        try {
            val fileChooserIntent = Intent(Intent.ACTION_GET_CONTENT)
            fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
            // Word, PDF, PowerPoint, Excel, JPEG, PNG and plain text types offered in the picker.
            val mimetypes = arrayOf(
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/pdf",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "image/jpeg",
                "image/png",
                "text/plain"
            )
            fileChooserIntent.setType("*/*")
            fileChooserIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)
            myLauncher.launch(fileChooserIntent)
        } catch (ex: Exception) {
            // When launching the picker throws, the user is sent to this app's system settings
            // page to grant access, after a message asking for permission.
            showLong(mContext, getString(R.string.please_give_permission))
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }

    }

    /**
     * Builds the update body by copying the stored profile and replacing only the edited values:
     * birth place in both languages, national id, salutation, the two languages, disabilities and
     * education interventions. The request is then sent. Any exception while building, including a
     * missing key read with get or getString, or a still-null selection list, lands in the catch
     * at the end. There the progress dialog is hidden and nothing is sent.
     */
    private fun submitPersonalDetails(jsonObject: JSONObject) {
        val jsonRequest = JSONObject()
        try {
            // Top-level student fields are copied as strings with optString, so a missing key is
            // sent as an empty string rather than failing.
            jsonRequest.put("id", jsonObject.optString("id"))
            jsonRequest.put("version", jsonObject.optString("version"))
            jsonRequest.put("firstName", jsonObject.optString("firstName"))
            // studentAttendanceGroup is always sent as an empty array, and accountingKey as an
            // empty string, whatever the profile held.
            jsonRequest.put("studentAttendanceGroup", JSONArray())
            jsonRequest.put("code", jsonObject.optString("code"))
            jsonRequest.put("lastName", jsonObject.optString("lastName"))
            jsonRequest.put("shortName", jsonObject.optString("shortName"))
            jsonRequest.put("isMidtermJoinee", jsonObject.optBoolean("isMidtermJoinee"))
            jsonRequest.put("accountingKey", "")
            jsonRequest.put(
                "middleName", getCorrectedString(
                    jsonObject.optString(
                        "middleName"
                    )
                )
            )

            // A profile without a "person" object throws here, so the catch below stops the
            // submit.
            val personJSONObj = jsonObject.optJSONObject("person")!!
            val genderJSONObj = personJSONObj.optJSONObject("genderCSM")
            val countryJSONObj = personJSONObj.optJSONObject("country")
            val religionJSONObj = personJSONObj.optJSONObject("religion")
            val castCategoryJSONObj = personJSONObj.optJSONObject("castCategory")
            val nationalityJSONObj = personJSONObj.optJSONObject("nationality")
            val studentStatusJSONObj = personJSONObj.optJSONObject("studentStatus")
            val languageJSONObj1 = personJSONObj.optJSONObject("homeLanguage")
            val languageJSONObj2 = personJSONObj.optJSONObject("secondLanguage")
            val languageJSONObj3 = personJSONObj.optJSONObject("correspondenceLanguage")
            val languageJSONObj4 = personJSONObj.optJSONObject("contactLanguage")
            val bankDetailsJSONObj = personJSONObj.optJSONObject("bankDetail")
            val physicalCharJSONObj = personJSONObj.optJSONObject("physicalCharacteristics")
            // The person object is rebuilt field by field rather than copied, so only the keys
            // written below reach the server.
            val personJson = JSONObject()
            personJson.put("id", personJSONObj.optString("id"))
            personJson.put("version", personJSONObj.optString("version"))
            personJson.put(
                "admissionCode", jsonObject.optString("admissionCode")
            )
            // The salutation is always sent as an object. When no salutation is chosen (0, or -1
            // for the "Select" row), that object is empty.
            val salutationJson = JSONObject()
            if (selectedSalutationId > 0) {
                salutationJson.put("id", selectedSalutationId)
            }
            personJson.put("salutation", salutationJson)
            personJson.put(
                "firstName", getCorrectedString(personJSONObj.optString("firstName"))
            )
            personJson.put(
                "middleName",
                getCorrectedString(personJSONObj.optString("middleName"))
            )
            personJson.put(
                "lastName", getCorrectedString(personJSONObj.optString("lastName"))
            )
            personJson.put(
                "shortName", getCorrectedString(personJSONObj.optString("shortName"))
            )
            personJson.put(
                "printName", getCorrectedString(personJSONObj.optString("printName"))
            )

            // Gender, country, nationality, religion, the home and second languages, bank details
            // and physical characteristics are added only when present and are left out otherwise.
            // studentStatus and castCategory are instead sent as JSON null when missing.
            val genderJson = JSONObject()
            if (genderJSONObj != null) {
                genderJson.put("id", genderJSONObj.optInt("id"))
                personJson.put("genderCSM", genderJson)
            }
            // optLong returns 0 when birthDate is missing or not a number, and that case is sent
            // as an empty string instead of a converted date.
            val birthDate = personJSONObj.optLong("birthDate")
            personJson.put(
                "birthDate",
                if (birthDate != 0L) convertTimestampToDate2(birthDate) else ""
            )

            // These two values and nationalID are taken from the edit texts, trimmed, so the
            // user's edits replace the profile values.
            personJson.put("birthPlace", binding.etPOB.text.toString().trim())
            personJson.put("birthPlaceOtherLanguage", binding.etPOBOL.text.toString().trim())
            val countryJson = JSONObject()
            if (countryJSONObj != null) {
                countryJson.put("id", countryJSONObj.optInt("id"))
                personJson.put("country", countryJson)
            }
            val nationalityJson = JSONObject()
            if (nationalityJSONObj != null) {
                nationalityJson.put("id", nationalityJSONObj.optInt("id"))
                personJson.put("nationality", nationalityJson)
            }
            // JSONObject.get throws when the key is absent, so this and the other get calls
            // require these keys in the profile, even with a null value. Otherwise the submit
            // stops in the catch.
            personJson.put("secondaryCitizenship", personJSONObj.get("secondaryCitizenship"))
            // The admission date string from the profile is re-formatted with the app's date
            // format before it is sent.
            personJson.put(
                "admissionDate", getDateFormat(
                    getAcademiaFormatDate(mContext),
                    jsonObject.optString("admissionDate")
                )
            )
            personJson.put("domicile", personJSONObj.get("domicile"))
            personJson.put("idtype", personJSONObj.get("idtype"))
            // The national id comes from etAadhaarNumber.
            personJson.put("nationalID", binding.etAadhaarNumber.text.toString().trim())
            personJson.put(
                "identityExpiryDate",
                getCorrectedString(personJSONObj.optString("identityExpiryDate"))
            )
            val studentsStatusJson = JSONObject()
            if (studentStatusJSONObj != null) {
                studentsStatusJson.put("id", studentStatusJSONObj.optInt("id"))
                personJson.put("studentStatus", studentsStatusJson)
            } else {
                personJson.put("studentStatus", JSONObject.NULL)
            }
            personJson.put(
                "specifyOther", getCorrectedString(personJSONObj.optString("specifyOther"))
            )
            personJson.put(
                "isLearnerSACitizen", personJSONObj.optBoolean("isLearnerSACitizen")
            )
            val languageJson1 = JSONObject()
            if (languageJSONObj1 != null) {
                languageJson1.put("id", languageJSONObj1.optInt("id"))
                personJson.put("homeLanguage", languageJson1)
            }
            val languageJson2 = JSONObject()
            if (languageJSONObj2 != null) {
                languageJson2.put("id", languageJSONObj2.optInt("id"))
                personJson.put("secondLanguage", languageJson2)
            }
            val languageJson3 = JSONObject()
            // A language is sent only when a non-zero id was chosen. The "Select" row has id 0, so
            // choosing it leaves the key out.
            if (selectedCorrespondenceLangId != 0) {
                languageJson3.put("id", selectedCorrespondenceLangId)
                personJson.put("correspondenceLanguage", languageJson3)
            }
            val languageJson4 = JSONObject()
            if (selectedContactLangId != 0) {
                languageJson4.put("id", selectedContactLangId)
                personJson.put("contactLanguage", languageJson4)
            }

            personJson.put(
                "isWheelChairRequired", personJSONObj.optBoolean("isWheelChairRequired")
            )
            personJson.put(
                "isTertiaryInstitution", personJSONObj.optBoolean("isTertiaryInstitution")
            )
            personJson.put("phoneCountryCode", personJSONObj.get("phoneCountryCode"))
            // getString, unlike optString, throws when phoneAreaCode is missing.
            personJson.put(
                "phoneAreaCode", getCorrectedString(
                    personJSONObj.getString("phoneAreaCode")
                )
            )
            personJson.put(
                "phoneNo", getCorrectedString(
                    personJSONObj.optString("phoneNo")
                )
            )
            personJson.put(
                "mobileCountryCode", getCorrectedString(
                    personJSONObj.optString("mobileCountryCode")
                )
            )
            personJson.put(
                "mobileNumber", getCorrectedString(
                    personJSONObj.optString("mobileNumber")
                )
            )
            personJson.put(
                "alternateMobileCountryCode", getCorrectedString(
                    personJSONObj.optString("alternateMobileCountryCode")
                )
            )
            personJson.put(
                "alternateMobileNo", getCorrectedString(
                    personJSONObj.optString("alternateMobileNo")
                )
            )
            personJson.put(
                "emailId", getCorrectedString(
                    personJSONObj.optString("emailId")
                )
            )
            personJson.put(
                "alternateEmailId", getCorrectedString(
                    personJSONObj.optString("alternateEmailId")
                )
            )

            personJson.put(
                "externalSysRefOne", getCorrectedString(
                    personJSONObj.optString("externalSysRefOne")
                )
            )
            personJson.put(
                "externalSysRefTwo", getCorrectedString(
                    personJSONObj.optString("externalSysRefTwo")
                )
            )
            personJson.put(
                "externalSysRefThree", getCorrectedString(
                    personJSONObj.optString("externalSysRefThree")
                )
            )
            personJson.put(
                "boardNumber", getCorrectedString(
                    personJSONObj.optString("boardNumber")
                )
            )
            // Blood group, marital status and category are passed through in whatever JSON form
            // the profile holds them, including JSON null.
            personJson.put("bloodGroup", personJSONObj.get("bloodGroup"))
            personJson.put("maritalStatus", personJSONObj.get("maritalStatus"))
            val religionJson = JSONObject()
            if (religionJSONObj != null) {
                religionJson.put("id", religionJSONObj.optInt("id"))
                personJson.put("religion", religionJson)
            }
            val castCategoryJson = JSONObject()
            if (castCategoryJSONObj != null) {
                castCategoryJson.put("id", castCategoryJSONObj.optInt("id"))
                personJson.put("castCategory", castCategoryJson)
            } else {
                personJson.put("castCategory", JSONObject.NULL)
            }
            personJson.put(
                "category", personJSONObj.get(
                    "category"
                )
            )
            personJson.put(
                "personalIncome", getCorrectedString(
                    personJSONObj.optString(
                        "personalIncome"
                    )
                )
            )
            personJson.put(
                "validTill", getCorrectedString(personJSONObj.optString("validTill"))
            )
            personJson.put(
                "isRegistrationContract", personJSONObj.optBoolean("isRegistrationContract")
            )

            // Each chosen disability becomes one link object pointing to the person. For example,
            // chosen ids 2 and 7 with person id 40 give
            // [{"haveDisabilities":{"id":2},"studentPerson":{"id":40}},
            // {"haveDisabilities":{"id":7},"studentPerson":{"id":40}}]. An empty selection sends
            // an empty array.
            val disabilityJsonArray = JSONArray()
            // disabilitiesSelectedList is set only when the "profileDisabilities" answer was
            // parsed. Before that it is null, the !! throws, and the catch stops the submit.
            for (i in disabilitiesSelectedList!!.indices) {
                val haveDisabilitiesJsonObj = JSONObject()
                val haveDisabilitiesJson = JSONObject()
                haveDisabilitiesJson.put("id", disabilitiesSelectedList!![i].id)
                haveDisabilitiesJsonObj.put("haveDisabilities", haveDisabilitiesJson)

                val studentPersonJson = JSONObject()
                studentPersonJson.put("id", personJSONObj.optInt("id"))
                haveDisabilitiesJsonObj.put("studentPerson", studentPersonJson)

                disabilityJsonArray.put(haveDisabilitiesJsonObj)
            }
            personJson.put("personDisability", disabilityJsonArray)

            // Built the same way as the disability links, under the key educationInterventions.
            // currentEducationSelectedList must likewise have been filled by its own answer.
            val currentEducationJsonArray = JSONArray()
            for (i in currentEducationSelectedList!!.indices) {
                val haveCurrentEducationJsonObj = JSONObject()
                val haveCurrentEducationJson = JSONObject()
                haveCurrentEducationJson.put("id", currentEducationSelectedList!![i].id)
                haveCurrentEducationJsonObj.put("educationInterventions", haveCurrentEducationJson)

                val studentPersonJson = JSONObject()
                studentPersonJson.put("id", personJSONObj.optInt("id"))
                haveCurrentEducationJsonObj.put("studentPerson", studentPersonJson)

                currentEducationJsonArray.put(haveCurrentEducationJsonObj)
            }
            personJson.put("personEducationInterventions", currentEducationJsonArray)

            // When present, the bank details are copied key by key. The get calls again require
            // each key to exist.
            val bankJson = JSONObject()
            if(bankDetailsJSONObj!=null) {
                bankJson.put("id", bankDetailsJSONObj.optString("id"))
                bankJson.put("version", bankDetailsJSONObj.optString("version"))
                bankJson.put("bankName", bankDetailsJSONObj.get("bankName"))
                bankJson.put("accountNumber", bankDetailsJSONObj.get("accountNumber"))
                bankJson.put("branchName", bankDetailsJSONObj.get("branchName"))
                bankJson.put("ifsCode", bankDetailsJSONObj.get("ifsCode"))
                bankJson.put(
                    "beneficiaryName", bankDetailsJSONObj.get(
                        "beneficiaryName"
                    )
                )
                bankJson.put("accountTypeId", bankDetailsJSONObj.get("accountTypeId"))
                personJson.put("bankDetail", bankJson)
            }

            // Only id and version of the physical characteristics are sent.
            val physicalCharJson = JSONObject()
            if(physicalCharJSONObj!=null) {
                physicalCharJson.put("id", physicalCharJSONObj.optString("id"))
                physicalCharJson.put("version", physicalCharJSONObj.optString("version"))
                personJson.put("physicalCharacteristics", physicalCharJson)
            }

            jsonRequest.put("person", personJson)

            jsonRequest.put("printName", jsonObject.optString("printName"))

            // The Authorization header is the stored token type, a space, then the access token.
            val access_token = sharedPrefrenceManager.accessTokenFromKey
            val token = sharedPrefrenceManager.tokenTypeFromKey + " " + access_token

            // The body goes out as JSON with HIGH priority, and the reply is read as a plain
            // string.
            AndroidNetworking.put("https://erp-portal.example/rest/student")
                .addHeaders("Authorization", token)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(jsonRequest)
                .setPriority(Priority.HIGH).build().getAsString(object : StringRequestListener {
                    // The reply body is only logged, so any successful status counts as success.
                    override fun onResponse(response: String) {
                        showLog("Submit Response: ", response)
                        //Upload Document
                        if (binding.llAttachment.visibility == View.VISIBLE) {
                            // llAttachment is visible only after myLauncher prepared a file in
                            // branch 1 or 2, so filePath is set whenever this branch runs. The
                            // success message and closing then wait for the upload.
                            uploadDocument(filePath!!)
                        }
                        else {
                            showLong(
                                mContext, getString(R.string.student_personal_information_submitted_successfully)
                            )
                            // Closes the screen through onBackPressed, which also runs the finish
                            // override and its transition.
                            onBackPressed()
                        }
                    }

                    // On failure the screen stays open with the user's edits, and Submit can be
                    // pressed again.
                    override fun onError(anError: ANError) {
                        hideProgressDialog()
                        showLog(TAG, "" + anError.message)
                        showLong(
                            mContext, getString(R.string.something_went_wrong)
                        )
                    }
                })
        } catch (e: Exception) {
            // Covers build-time failures such as missing keys or null selection lists. No message
            // is shown, only the dialog is hidden.
            e.printStackTrace()
            hideProgressDialog()
        }
    }

    /**
     * Sends the prepared file as a multipart upload after the profile update has succeeded. The
     * person id and access token go as form parts next to the file.
     */
    private fun uploadDocument(filePath: File) {
        val access_token = sharedPrefrenceManager.accessTokenFromKey
        val token = sharedPrefrenceManager.tokenTypeFromKey + " " + access_token
        // The person id comes from stored preferences, not from the fetched profile.
        val perId = sharedPrefrenceManager.personIDFromKey.toString()
        // Any JSON reply counts as success. The same Authorization header as the update is used.
        AndroidNetworking.upload("https://erp-portal.example/rest/personImage/uploadDocument")
            .addHeaders("Authorization", token)
            .addHeaders("Content-Type", "application/json")
            .addMultipartParameter("access_token",access_token)
            .addMultipartParameter("personId", perId)
            .addMultipartFile("file", filePath)
            .setPriority(Priority.HIGH).build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // Only now is the whole save complete, so the success message and closing happen
                // here rather than after the PUT.
                override fun onResponse(response: JSONObject) {
                    showLong(
                        mContext, getString(R.string.student_personal_information_submitted_successfully)
                    )
                    onBackPressed()
                }

                // The profile update has already been saved at this point, so pressing Submit
                // again sends the update once more before retrying the upload.
                override fun onError(error: ANError) {
                    hideProgressDialog()
                    showLog(TAG, "" + error.message)
                    showLong(
                        mContext, getString(R.string.something_went_wrong)
                    )
                }
            })
    }


    /**
     * Handles the answer to the storage permission request made with code 100 from the Browse
     * button.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            var permissionGranted = false
            // Only the first result is checked, so the outcome depends on the first permission in
            // the request.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true
            } else {
                // On denial, a non-cancelable dialog explains why. Its positive button checks the
                // permission again and opens the picker if it is now held. The negative button
                // only closes the dialog.
                showDialog(mContext,
                    getString(R.string.app_name),
                    getString(R.string.allow_all_permissions),
                    { dialog, _ ->
                        dialog.dismiss()
                        if (ProjectUtils.hasPermissionInManifest(this@MyPersonalDetailsActivity, 100, ScopedStorageHelper.permission)) {
                            //Launch File Explorer
                            pickFileFromStorage()
                        }
                    },
                { dialog, _ ->
                    dialog.dismiss()
                },
                false)
            }
            // A granted permission opens the picker right away, so the user does not need to press
            // Browse again.
            if (permissionGranted) {
                pickFileFromStorage()
            }
        }
    }

    /**
     * Single entry point for every server answer. "callFor" names the request and "returnResponse"
     * carries its body. The "profileDetails" branch must run first, because it fills the id fields
     * and id lists that the five later branches match against.
     */
    override fun onTaskComplete(output: HashMap<String?, String?>?) {
        val callFor = output!!.get("callFor")
        val returnResponse = output.get("returnResponse")

        // A missing "callFor" is treated as a server failure. output itself is dereferenced with
        // !! above, so a null map throws.
        if (callFor == null) {
            hideProgressDialog()
            showServerErrorDialog()
            return
        }
        when (callFor) {

            "profileDetails" -> {
                // Any parsing failure here hides the progress dialog and skips the follow-up
                // requests, leaving the spinners and pickers empty.
                try {
                    val obj = JSONObject(returnResponse.toString())
                    // Stored before anything else is parsed, so Submit becomes active even if a
                    // later step in this branch throws.
                    getJsonData = obj
                    val personJSONobj = obj.optJSONObject("person")
                    // Each id is read only when its object exists. Otherwise the -1 default stays,
                    // which matches the salutation "Select" row and no language row.
                    val salutation = personJSONobj?.optJSONObject("salutation")
                    if (salutation != null) {
                        salutationId = salutation.optInt("id")
                    }
                    val correspLanguage = personJSONobj?.optJSONObject("correspondenceLanguage")
                    if (correspLanguage != null) {
                        correspondencelanguageId = correspLanguage.optInt("id")
                    }
                    val contactLanguage = personJSONobj?.optJSONObject("contactLanguage")
                    if (contactLanguage != null) {
                        contactlanguageId = contactLanguage.optInt("id")
                    }

                    //Disabilities Selected Id's
                    val personalDisabilitiesArry =
                        personJSONobj?.optJSONArray("personDisability")
                    // A fresh list is made on every profile answer, so ids from an earlier load do
                    // not carry over.
                    disabilitieIdsList = ArrayList()
                    if (personalDisabilitiesArry != null && personalDisabilitiesArry.length() > 0) {
                        for (i in 0 until personalDisabilitiesArry.length()) {
                            val disabilityObj = personalDisabilitiesArry.optJSONObject(i)
                            // An entry without a "haveDisabilities" object throws here, and the
                            // catch below then skips the rest of this branch.
                            val haveDisabilityObj = disabilityObj.optJSONObject("haveDisabilities")!!
                            val id = haveDisabilityObj.optInt("id")

                            disabilitieIdsList!!.add(id)
                        }
                    }

                    //Current Education Selected Id's
                    val personalEducationArry =
                        personJSONobj.optJSONArray("personEducationInterventions")
                    // Collected the same way as the disability ids, from the
                    // "educationInterventions" object of each entry.
                    currentEducationIdsList = ArrayList()
                    if (personalEducationArry != null && personalEducationArry.length() > 0) {
                        for (i in 0 until personalEducationArry.length()) {
                            val educationObj = personalEducationArry.optJSONObject(i)
                            val haveEducationObj = educationObj.optJSONObject("educationInterventions")!!
                            val id = haveEducationObj.optInt("id")

                            currentEducationIdsList!!.add(id)
                        }
                    }

                    // Values are passed through getCorrectedString before they are shown.
                    val firstname = getCorrectedString(personJSONobj?.optString("firstName"))
                    val lastname = getCorrectedString(personJSONobj?.optString("lastName"))
                    val pob = getCorrectedString(personJSONobj?.optString("birthPlace"))
                    val pobol = getCorrectedString(personJSONobj?.optString("birthPlaceOtherLanguage"))
                    val aadhaarNumber = getCorrectedString(personJSONobj?.optString("nationalID"))
                    val supportDocument = getCorrectedString(personJSONobj?.optString("supportDocument"))
                    // The name is shown read-only, as first and last name joined by a space.
                    binding.tvFirstName.text = "$firstname $lastname"
                    binding.etAadhaarNumber.setText(aadhaarNumber)
                    binding.etPOB.setText(pob)
                    // Moves the cursor to the end of each prefilled field, so typing continues
                    // after the existing text.
                    binding.etPOB.setSelection(binding.etPOB.text.length)
                    binding.etPOBOL.setText(pobol)
                    binding.etPOBOL.setSelection(binding.etPOBOL.text.length)
                    binding.etAadhaarNumber.setText(aadhaarNumber)
                    binding.etAadhaarNumber.setSelection(binding.etAadhaarNumber.text.length)
                    // An existing support document name is shown in brackets. When there is none,
                    // the label is hidden.
                    if (!supportDocument.equals("", ignoreCase = true)) {
                        binding.tvSupportDocument.visibility = View.VISIBLE
                        binding.tvSupportDocument.text = "($supportDocument)"
                    } else {
                        binding.tvSupportDocument.visibility = View.GONE
                    }

                    // The five option requests start only after the profile ids are known, so each
                    // answer can mark the profile's current choice. Their answers may arrive in
                    // any order.
                    if (ConnectionDetector.isConnectingToInternet(this)) {
                        //Load Salutation and Language Apis
                        OptimizedServerCallAsyncTask(
                            this, this, "profileSalutations"
                        ).execute()
                        OptimizedServerCallAsyncTask(
                            this, this, "profileMultiLanguage"
                        ).execute()
                        OptimizedServerCallAsyncTask(
                            this, this, "profileContactLanguage"
                        ).execute()
                        //Load Disabilities and Current Education Api
                        OptimizedServerCallAsyncTask(
                            this, this, "profileDisabilities"
                        ).execute()
                        OptimizedServerCallAsyncTask(
                            this, this, "profileCurrentEducational"
                        ).execute()
                    } else {
                        showLong(mContext, "Please Check Your Internet Connection!")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideProgressDialog()
                }
            }

            "profileSalutations" -> {
                // The first of the five follow-up answers to arrive hides the dialog shown by
                // populateContent.
                hideProgressDialog()
                try {
                    val obj = JSONObject(returnResponse.toString())
                    // The options are read from the array under "whatever". When that key is
                    // missing, the catch below disables the spinner.
                    val salutationArray = obj.getJSONArray("whatever")
                    salutationList = ArrayList()
                    // Row 0 is always a "Select" placeholder with id -1. That id also matches the
                    // default salutationId when the profile has no salutation.
                    salutationList!!.add(Profile_Dto(-1, "Select"))
                    for (i in 0 until salutationArray.length()) {
                        val jsonObj = salutationArray.optJSONObject(i)
                        val id = jsonObj.optInt("id")
                        val salutationName = jsonObj.optString("salutationName")
                        salutationList!!.add(Profile_Dto(id, salutationName))
                    }
                    // The list always holds at least the placeholder, so both checks pass once
                    // parsing reaches this point.
                    if (salutationList != null) {
                        if (salutationList!!.size > 0) {
                            var i = 0
                            // The scan keeps the last row whose id matches. For example, with rows
                            // Select(-1), Mr(3), Ms(5) and a profile salutation of 5,
                            // salutationId1 becomes 2. With no match it keeps its previous value,
                            // which starts at 0, the placeholder.
                            while (i < salutationList!!.size) {
                                if (salutationList!![i].id == salutationId) {
                                    salutationId1 = i
                                }
                                i++
                            }
                            // The adapter is an anonymous subclass so the dropdown can shade the
                            // profile's original row.
                            salutationAdapter = object : SalutationAdapter(mContext, salutationList) {
                                //used to highlight the selected row in dropdown
                                override fun getDropDownView(
                                    position: Int,
                                    convertView: View?,
                                    parent: ViewGroup
                                ): View {
                                    // Passing null instead of convertView makes each row view new.
                                    // The shaded row is the one matched from the profile, because
                                    // the selection listener never changes salutationId1.
                                    val v = super.getDropDownView(position, null, parent)
                                    if (position == salutationId1) {
                                        v.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext!!, R.color.colorGreylight
                                            )
                                        )
                                    } else {
                                        v.setBackgroundColor(
                                            ContextCompat.getColor(
                                                mContext!!, R.color.colorWhite
                                            )
                                        )
                                    }
                                    return v
                                }
                            }
                            // The adapter must be set before setSelection, and the selection is
                            // made before the listener is attached.
                            binding.spnSalutation.adapter = salutationAdapter
                            binding.spnSalutation.setSelection(salutationId1)
                            binding.spnSalutation.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View,
                                        position: Int,
                                        id: Long
                                    ) {
                                        // The id is read from the selected row's Profile_Dto.
                                        // Choosing the placeholder stores -1, which the submit
                                        // code treats as no salutation.
                                        val salutation =
                                            binding.spnSalutation.selectedItem as Profile_Dto
                                        selectedSalutationId = salutation.id
                                    }

                                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                                }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                    // When the options cannot be loaded, the spinner is disabled.
                    // selectedSalutationId then stays 0 and the salutation is sent as an empty
                    // object.
                    disableSpinner(binding.spnSalutation)
                }
            }

            "profileMultiLanguage" -> {
                hideProgressDialog()
                try {
                    val obj = JSONObject(returnResponse.toString())
                    val languageArray = obj.getJSONArray("whatever")
                    correspondenceLanguageList = ArrayList()
                    // The placeholder here has id 0, the value the submit code treats as no
                    // language. The default correspondencelanguageId of -1 matches no row, so the
                    // starting index stays 0.
                    correspondenceLanguageList!!.add(Profile_Dto(0, "Select"))
                    for (i in 0 until languageArray.length()) {
                        val jsonObj = languageArray.optJSONObject(i)
                        val id = jsonObj.optInt("id")
                        val itemValue = jsonObj.optString("itemValue")
                        correspondenceLanguageList!!.add(Profile_Dto(id, itemValue))
                    }
                    if (correspondenceLanguageList != null) {
                        if (correspondenceLanguageList!!.size > 0) {
                            var i = 0
                            // Same last-match scan as for salutations. For example, rows
                            // Select(0), English(4), French(9) with a profile language of 9 give
                            // index 2.
                            while (i < correspondenceLanguageList!!.size) {
                                if (correspondenceLanguageList!![i].id == correspondencelanguageId) {
                                    correspondencelanguageId1 = i
                                }
                                i++
                            }
                            correspondenceLanguageAdapter =
                                object : CorrespondenceLanguageAdapter(mContext, correspondenceLanguageList) {
                                    //used to highlight the selected row in dropdown
                                    override fun getDropDownView(
                                        position: Int,
                                        convertView: View?,
                                        parent: ViewGroup
                                    ): View {
                                        val v = super.getDropDownView(position, null, parent)
                                        if (position == correspondencelanguageId1) {
                                            v.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!, R.color.colorGreylight
                                                )
                                            )
                                        } else {
                                            v.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!, R.color.colorWhite
                                                )
                                            )
                                        }
                                        return v
                                    }
                                }
                            binding.spnCorrespondenceLanguage.adapter = correspondenceLanguageAdapter
                            binding.spnCorrespondenceLanguage.setSelection(correspondencelanguageId1)
                            // Stores the chosen language id for the submit. Choosing the
                            // placeholder stores 0, and the language is then left out of the
                            // request.
                            binding.spnCorrespondenceLanguage.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View,
                                        position: Int,
                                        id: Long
                                    ) {
                                        val correspondenceLanguage =
                                            binding.spnCorrespondenceLanguage.selectedItem as Profile_Dto
                                        selectedCorrespondenceLangId = correspondenceLanguage.id
                                    }

                                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                                }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                    disableSpinner(binding.spnCorrespondenceLanguage)
                }
            }

            "profileContactLanguage" -> {
                // Parses the same response shape as the correspondence branch and writes into the
                // same list and adapter fields. Its matching uses contactlanguageId and
                // contactlanguageId1, and it fills only spnContactLanguage.
                hideProgressDialog()
                try {
                    val obj = JSONObject(returnResponse.toString())
                    val languageArray = obj.getJSONArray("whatever")
                    // Replaces the list object the correspondence branch may have created. That
                    // spinner keeps its own adapter, which still refers to the older list.
                    correspondenceLanguageList = ArrayList()
                    correspondenceLanguageList!!.add(Profile_Dto(0, "Select"))
                    for (i in 0 until languageArray.length()) {
                        val jsonObj = languageArray.optJSONObject(i)
                        val id = jsonObj.optInt("id")
                        val itemValue = jsonObj.optString("itemValue")
                        correspondenceLanguageList!!.add(Profile_Dto(id, itemValue))
                    }
                    if (correspondenceLanguageList != null) {
                        if (correspondenceLanguageList!!.size > 0) {
                            var i = 0
                            while (i < correspondenceLanguageList!!.size) {
                                // Without a match, contactlanguageId1 stays 0 and the placeholder
                                // is shown.
                                if (correspondenceLanguageList!![i].id == contactlanguageId) {
                                    contactlanguageId1 = i
                                }
                                i++
                            }
                            correspondenceLanguageAdapter =
                                object : CorrespondenceLanguageAdapter(mContext, correspondenceLanguageList) {
                                    //used to highlight the selected row in dropdown
                                    override fun getDropDownView(
                                        position: Int,
                                        convertView: View?,
                                        parent: ViewGroup
                                    ): View {
                                        val v = super.getDropDownView(position, null, parent)
                                        if (position == contactlanguageId1) {
                                            v.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!, R.color.colorGreylight
                                                )
                                            )
                                        } else {
                                            v.setBackgroundColor(
                                                ContextCompat.getColor(
                                                    mContext!!, R.color.colorWhite
                                                )
                                            )
                                        }
                                        return v
                                    }
                                }
                            // Each spinner keeps whichever adapter was set on it, even after the
                            // shared field is replaced.
                            binding.spnContactLanguage.adapter = correspondenceLanguageAdapter
                            binding.spnContactLanguage.setSelection(contactlanguageId1)
                            binding.spnContactLanguage.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        parent: AdapterView<*>?,
                                        view: View,
                                        position: Int,
                                        id: Long
                                    ) {
                                        val contactLanguage =
                                            binding.spnContactLanguage.selectedItem as Profile_Dto
                                        selectedContactLangId = contactLanguage.id
                                    }

                                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                                }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                    disableSpinner(binding.spnContactLanguage)
                }
            }

            "profileDisabilities" -> {
                // Builds the full option list, marks the profile's choices as selected, and wires
                // the text view to open a multi-choice dialog.
                hideProgressDialog()
                try {
                    val obj = JSONObject(returnResponse.toString())
                    // As with the spinners, the options are read from the "whatever" array.
                    val disabilityArray = obj.getJSONArray("whatever")
                    disabilitiesList = ArrayList()
                    // The selected list starts empty on each answer and is refilled only from
                    // disabilitieIdsList below.
                    disabilitiesSelectedList = ArrayList()
                    for (i in 0 until disabilityArray.length()) {
                        val jsonObj = disabilityArray.optJSONObject(i)
                        val id = jsonObj.optInt("id")
                        val value = jsonObj.optString("value")
                        val disabilities = Disabilities_Dto()
                        disabilities.setId(id)
                        disabilities.setValue(value)
                        disabilities.setSelected(false)
                        disabilitiesList!!.add(disabilities)
                    }
                    // The options are sorted with Disabilities_Dto.sortById before the
                    // preselection runs.
                    Collections.sort(this.disabilitiesList, Disabilities_Dto.sortById)

                    //Preselect Disabilities
                    Collections.sort(this.disabilitieIdsList)
                    // Each profile id is checked against every option, so the selected list
                    // follows the sorted order of the ids. Ids with no matching option are
                    // ignored. A duplicate id adds the same DTO twice.
                    for (selectedId in this.disabilitieIdsList!!) {
                        for (row in this.disabilitiesList!!.indices) {
                            val dto: Disabilities_Dto = this.disabilitiesList!![row]
                            if (dto.id == selectedId) {
                                dto.setSelected(true)
                                this.disabilitiesSelectedList!!.add(dto)
                            }
                            // Writes back the same object that was changed in place. The list
                            // entry itself does not change.
                            this.disabilitiesList!![row] = dto
                        }
                    }

                    // The list is never null here, so only the size check decides the text.
                    if (disabilitiesSelectedList != null) {
                        if (disabilitiesSelectedList!!.size > 0) {
                            // Turns the list's text form into a comma list. For example, "[A, B]"
                            // becomes "A,B", and an empty list "[]" becomes an empty string. The
                            // item text comes from Disabilities_Dto.toString.
                            val disabilitiesValues =
                                disabilitiesSelectedList.toString().replace("[", "")
                                    .replace("]", "").replace(", ", ",")
                            binding.tvDisabilities.text = disabilitiesValues
                        } else {
                            binding.tvDisabilities.text = ""
                        }
                    } else {
                        binding.tvDisabilities.text = ""
                    }

                    // The listener is attached only after the options have loaded, so tapping
                    // earlier does nothing.
                    binding.tvDisabilities.setOnClickListener {
                        if (this.disabilitiesList != null && this.disabilitiesList!!.size > 0) {
                            val alert = AlertDialog.Builder(mContext)
                            val view = layoutInflater.inflate(R.layout.disabilities_dialog, null)
                            val lvDisabilities = view.findViewById<ListView>(R.id.lvDisabilities)

                            // A new adapter is built on each open from the current full and
                            // selected lists, so the dialog starts from the last confirmed choice.
                            disabilitiesAdapter = DisabilitiesAdapter(
                                mContext, disabilitiesList, disabilitiesSelectedList
                            )
                            lvDisabilities.adapter = disabilitiesAdapter

                            alert.setView(view)
                            alert.setTitle("Select " + translationManager.DISABILITIES_KEY)
                            alert.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, i: Int ->
                                dialog.dismiss()
                                // Only OK replaces the selection, with the adapter's selectedIds.
                                // Cancel keeps the previous list and text.
                                disabilitiesSelectedList = disabilitiesAdapter!!.selectedIds
                                val disabilitiesValues =
                                    disabilitiesSelectedList.toString().replace("[", "")
                                        .replace("]", "").replace(", ", ",")
                                binding.tvDisabilities.text = disabilitiesValues
                            }
                            alert.setNegativeButton(getString(R.string.cancel)) { dialog, i -> dialog.dismiss() }

                            // Made non-cancelable after showing, so only the OK and Cancel buttons
                            // close it.
                            val dialog = alert.create()
                            dialog.show()
                            dialog.setCancelable(false)
                            dialog.setCanceledOnTouchOutside(false)
                        } else {
                            // Shown when the server returned no disability options.
                            showLong(mContext, "No records found")
                        }
                    }
                } catch (e: Exception) {
                    // A failed parse leaves the text view without a click listener and
                    // disabilitiesSelectedList as it was. If it is still null, a later submit
                    // stops in its catch.
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                }
            }

            "profileCurrentEducational" -> {
                // Same steps as the disabilities branch, for current education interventions.
                hideProgressDialog()
                try {
                    val obj = JSONObject(returnResponse.toString())
                    val educationArray = obj.getJSONArray("whatever")
                    currentEducationList = ArrayList()
                    currentEducationSelectedList = ArrayList()
                    for (i in 0 until educationArray.length()) {
                        val jsonObj = educationArray.optJSONObject(i)
                        val id = jsonObj.optInt("id")
                        val value = jsonObj.optString("value")
                        val currentEducation = CurrentEducation_Dto()
                        currentEducation.setId(id)
                        currentEducation.setValue(value)
                        currentEducation.setSelected(false)
                        currentEducationList!!.add(currentEducation)
                    }
                    // Sorted with CurrentEducation_Dto.sortById before the profile's ids are
                    // matched.
                    Collections.sort(this.currentEducationList, CurrentEducation_Dto.sortById)

                    //Preselect Current Education
                    Collections.sort(this.currentEducationIdsList)
                    // Each profile id is checked against every option. Matches are marked and
                    // collected in id order, and unmatched ids are ignored.
                    for (selectedId in this.currentEducationIdsList!!) {
                        for (row in this.currentEducationList!!.indices) {
                            val dto: CurrentEducation_Dto = this.currentEducationList!![row]
                            if (dto.id == selectedId) {
                                dto.setSelected(true)
                                this.currentEducationSelectedList!!.add(dto)
                            }
                            this.currentEducationList!![row] = dto
                        }
                    }

                    if (currentEducationSelectedList != null) {
                        if (currentEducationSelectedList!!.size > 0) {
                            // The same comma-list formatting as for disabilities, based on
                            // CurrentEducation_Dto.toString.
                            val currentEducationValues =
                                currentEducationSelectedList.toString().replace("[", "")
                                    .replace("]", "").replace(", ", ",")
                            binding.tvCurrentEducation.text = currentEducationValues
                        } else {
                            binding.tvCurrentEducation.text = ""
                        }
                    } else {
                        binding.tvCurrentEducation.text = ""
                    }

                    // Opens a multi-choice dialog built from the current full and selected lists.
                    binding.tvCurrentEducation.setOnClickListener {
                        if (this.currentEducationList != null && this.currentEducationList!!.size > 0) {
                            val alert = AlertDialog.Builder(mContext)
                            // The disabilities dialog layout and its lvDisabilities list are
                            // reused here to show education options.
                            val view = layoutInflater.inflate(R.layout.disabilities_dialog, null)
                            val lvDisabilities = view.findViewById<ListView>(R.id.lvDisabilities)

                            currentEducationAdapter = CurrentEducationAdapter(
                                mContext, currentEducationList, currentEducationSelectedList
                            )
                            lvDisabilities.adapter = currentEducationAdapter

                            alert.setView(view)
                            alert.setTitle("Select " + translationManager.CURRENT_EDUCATION_INTERVENTIONS_KEY)
                            alert.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, i: Int ->
                                dialog.dismiss()
                                // OK replaces the selection with the adapter's selectedIds. Cancel
                                // leaves it unchanged.
                                currentEducationSelectedList = currentEducationAdapter!!.selectedIds
                                val currentEducationValues =
                                    currentEducationSelectedList.toString().replace("[", "")
                                        .replace("]", "").replace(", ", ",")
                                binding.tvCurrentEducation.text = currentEducationValues
                            }
                            alert.setNegativeButton(getString(R.string.cancel)) { dialog, i -> dialog.dismiss() }

                            val dialog = alert.create()
                            dialog.show()
                            dialog.setCancelable(false)
                            dialog.setCanceledOnTouchOutside(false)
                        } else {
                            showLong(mContext, "No records found")
                        }
                    }
                } catch (e: Exception) {
                    // On failure, no listener is attached and currentEducationSelectedList keeps
                    // its earlier value.
                    e.printStackTrace()
                    showLog(TAG, "" + e.message)
                }
            }
        }
    }

    /**
     * Every close, from the close icon, back, or a finished save, plays the top slide transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top)
    }

    /**
     * Called by the back key and after a successful save. The finish() call goes through the
     * override above, which adds the slide transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {
        /**
         * Tag used for the log lines in this activity.
         */
        private const val TAG = "MyPersonalDetailsActivity"
    }
}

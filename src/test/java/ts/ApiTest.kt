/*
 * Checks with Robolectric that request bodies carry the server's field names and that
 * SaveUserDataRequest sends only records marked for upload. It also checks that responses parse,
 * using the app's gson, from a bare JSON array or from a fault object.
 */
package ts

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDateTime
import ts.api.CalendarDataRequest
import ts.api.GetVersionsResponse
import ts.api.LoginRequest
import ts.api.SaveUserDataRequest
import ts.api.SaveUserDataResponse
import ts.api.TsidLoginRequest
import ts.api.Urls
import ts.api.UserCompaniesResponse
import ts.models.users.UserExpense
import ts.models.users.UserTask

/** Request bodies and response parsing as the app's gson does them. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @Before
    fun baseUrl() {
        // Set before each test, since the url assertion below expects this prefix.
        Urls.baseUrl = "http://127.0.0.1:1/"
    }

    /**
     * Comparing parsed objects makes the checks independent of key order.
     */
    private fun json(body: String?) = JsonParser.parseString(body).asJsonObject

    @Test
    fun requestBodiesUseTheServersFieldNames() {
        // The 18:30 time is dropped: only the date is sent.
        val calendar = json(CalendarDataRequest(LocalDateTime.of(2024, 3, 5, 18, 30), LocalDateTime.of(2024, 4, 1, 0, 0)).body)
        assertEquals("2024-03-05", calendar["from_date"].asString)
        assertEquals("2024-04-01", calendar["to_date"].asString)
        // Set equality fails on any extra or missing key.
        assertEquals(setOf("aespwd", "company", "data"), json(LoginRequest("k", "7", "d").body).keySet())
        assertEquals(setOf("digest", "company"), json(TsidLoginRequest("x", "7").body).keySet())
        assertEquals("http://127.0.0.1:1/wsme/admin/auth/login_tsidv3", TsidLoginRequest("x", "7").url)
    }

    @Test
    fun saveUserDataSendsPendingRecordsByClientIdWithoutTheLocalFlag() {
        val task = UserTask().apply { date = "2024-03-05"; duration = 90; contract = "K1"; needUpload = true; also { it.save() } }
        // This task is saved without needUpload, which is why only one task is expected.
        UserTask().apply { date = "2024-03-05"; save() }
        UserExpense().apply { date = "2024-03-05"; amount = 12.345f; needUpload = true; save() }

        val body = json(SaveUserDataRequest().body)
        val tasks = body["user_tasks"].asJsonArray
        assertEquals(1, tasks.size())
        val sent = tasks[0].asJsonObject
        // The record is sent under id, holding its clientId.
        assertEquals(task.clientId, sent["id"].asString)
        assertEquals(90, sent["duration"].asInt)
        assertFalse(sent.has("need_upload"))
        // 12.345 goes out as the two-decimal string 12.35.
        assertEquals("12.35", body["user_expenses"].asJsonArray[0].asJsonObject["amount"].asString)
        assertEquals(0, body["user_absences"].asJsonArray.size())
    }

    @Test
    fun companiesAndVersionsParseFromBareArraysOrTheServersFault() {
        val companies = gson.fromJson("""[{"id": 1, "name": "Acme", "enabled": true}]""", UserCompaniesResponse::class.java)
        assertFalse(companies.hasError())
        // A bare array fills userCompanies, and a company's toString is its name.
        assertEquals("Acme", companies.userCompanies!![0].toString())
        val refused = gson.fromJson("""{"faultstring": "wrong password"}""", UserCompaniesResponse::class.java)
        // A faultstring object becomes an error with code 998 and the fault text as its
        // description.
        assertEquals(998, refused.code)
        assertEquals("wrong password", refused.description)

        val versions = gson.fromJson("""[{"application": "ts", "version": "1.77"}]""", GetVersionsResponse::class.java)
        assertEquals("1.77", versions.appVersions!![0].version)
        assertTrue(gson.fromJson("""{"faultstring": "down"}""", GetVersionsResponse::class.java).hasError())
    }

    @Test
    fun saveUserDataErrorsAreReadPerKind() {
        val response = gson.fromJson("""{"info": {"errors": {"user_tasks": [{"id": "c1", "error": "closed"}]}}}""",
            SaveUserDataResponse::class.java)
        // Errors are read per kind, and a kind absent from the response stays null.
        assertEquals("c1", response.info!!.userTasks!![0].id)
        assertNull(response.info!!.userExpenses)
    }
}

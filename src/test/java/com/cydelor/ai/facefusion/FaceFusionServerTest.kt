/*
 * Calls FaceFusionServer against a MockWebServer that hands out queued answers in order, and
 * records in fields what FaceFusionCallback receives. The calls run inside runBlocking and the
 * fields are checked right after each call returns, so the callback must have fired by then. One
 * test checks a job ID and job status parsed from two queued answers, plus the package header and
 * the form-encoded template. The other stops the server first and expects a failed Result and a
 * failure callback.
 */
package com.cydelor.ai.facefusion

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

/** The face fusion calls against a server on this machine, answered through the task callback. */
@RunWith(RobolectricTestRunner::class)
class FaceFusionServerTest {
    private val server = MockWebServer()
    private val seen = mutableListOf<String>()
    private var result: Response<FaceFusionResult>? = null
    private var enqueued: Response<FaceFusionResponse>? = null
    /**
     * Shared by every failure callback, so a null here means no call failed.
     */
    private var failure: Throwable? = null

    private val callback = object : FaceFusionCallback {
        override fun onUploadSuccess(response: Response<UploadImageResponse>?) { seen += "upload" }
        override fun onUploadFailure(e: Throwable?) { failure = e }
        override fun onEnqueueSuccess(response: Response<FaceFusionResponse>?) { enqueued = response }
        override fun onEnqueueFailure(e: Throwable?) { failure = e }
        override fun onResultSuccess(response: Response<FaceFusionResult>?) { result = response }
        override fun onResultFailure(e: Throwable?) { failure = e }
        override fun onCancelSuccess(response: Response<CancelResponse>?) { seen += "cancel" }
        override fun onCancelFailure(e: Throwable?) { failure = e }
    }

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Built per test on the current port, with the recording callback attached after construction.
     */
    private fun fusionServer() = FaceFusionServer(server.url("/").toString())
        .also { it.faceFusionCallback = callback }

    @Test
    fun requestAndResultReachTheTaskCallback() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // The two answers are taken in order: the first by the enqueue call, the second by the
        // result call.
        server.enqueue(MockResponse().setBody("{\"c\":200,\"d\":{\"jobId\":\"j7\",\"waitTime\":2.5},\"m\":\"ok\"}"))
        server.enqueue(MockResponse().setBody("{\"c\":200,\"d\":{\"jobStatus\":\"处理完成\",\"waitTime\":0},\"m\":\"ok\"}"))
        val fusion = fusionServer()

        fusion.requestFaceFusion(context, "p1", "m1", "t1", listOf("https://img.test/a.jpg"), 2)
        fusion.requestFaceFusionResult(context, "j7")

        assertEquals("j7", enqueued!!.body()!!.d!!.jobId)
        assertEquals("处理完成", result!!.body()!!.d!!.jobStatus)
        // The first recorded request is the enqueue call, sent with the app's package name as a
        // header and the template ID in a form-encoded body.
        val request = server.takeRequest()
        assertEquals(context.packageName, request.getHeader("package"))
        assertTrue(request.body.readUtf8().contains("templateId=t1"))
        assertNull(failure)
    }

    @Test
    fun unreachableServerReportsTheFailure() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val fusion = fusionServer()
        // Stopping the server before the call makes the connection fail instead of waiting for an
        // answer.
        server.shutdown()

        // The call returns a Kotlin Result, which must be a failure, while the failure callback
        // also fires and the result callback does not.
        val outcome = fusion.requestFaceFusionResult(context, "j7")

        assertTrue(outcome.isFailure)
        assertTrue(failure != null)
        assertNull(result)
    }
}

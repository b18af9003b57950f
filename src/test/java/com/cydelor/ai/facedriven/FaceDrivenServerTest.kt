/*
 * Points the shared face-driver host setting at a MockWebServer before each test and calls
 * FaceDrivenServer directly. Answers come back through FaceDrivenServerCallback off the test
 * thread. The Recorder counts a latch down on either a request response or a request error, and
 * the test waits up to 10 seconds for it. One test checks a blend request's body and parsed job,
 * the other that a raise-priority answer with null data is reported as an error.
 */
package com.cydelor.ai.facedriven

import com.calnonex.component.base.ComponentConstants
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The face-driven calls against a server on this machine, answered through the task callback. */
@RunWith(RobolectricTestRunner::class)
class FaceDrivenServerTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // Set before any FaceDrivenServer is built in the test, so its calls go to this server's
        // port.
        ComponentConstants.tencentFaceDriverHost = server.url("/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Only the request callbacks release the latch; a test that waited on any other call would
     * time out after 10 seconds.
     */
    private class Recorder : FaceDrivenServerCallback {
        val done = CountDownLatch(1)
        var job: BaseResponse<BlendJob>? = null
        var error: Throwable? = null
        override fun onUploadResponse(response: BaseResponse<List<String>>) {}
        override fun onUploadError(throwable: Throwable) {}
        override fun onRequestResponse(response: BaseResponse<BlendJob>) { job = response; done.countDown() }
        override fun onRequestError(throwable: Throwable) { error = throwable; done.countDown() }
        override fun onResultResponse(response: BaseResponse<BlendResult>) {}
        override fun onResultError(throwable: Throwable) {}
        override fun onCancelResponse(response: BaseResponse<Boolean>) {}
        override fun onCancelError(throwable: Throwable) {}
    }

    @Test
    fun blendRequestSendsTheImageAndHandsBackTheJob() {
        server.enqueue(MockResponse().setBody("{\"c\":200,\"m\":\"ok\",\"d\":{\"jobId\":\"b9\",\"waitTime\":20}}"))
        val recorder = Recorder()
        val faceDriven = FaceDrivenServer().apply { setServerCallback(recorder) }

        faceDriven.requestFaceDriven("tpl3", 1, "https://img.test/face.jpg")

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))
        assertEquals("b9", recorder.job!!.data!!.jobId)
        // The waitTime of 20 in the JSON is parsed into the job as an integer.
        assertEquals(20, recorder.job!!.data!!.waitTime)
        // takeRequest returns the first recorded request, here the blend request, whose JSON body
        // must carry vid tpl3 and the face URL.
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body, body.contains("\"vid\":\"tpl3\"") && body.contains("face.jpg"))
    }

    @Test
    fun raisePriorityWithoutAJobIsAnError() {
        // A success code with null data: there is no job in the answer.
        server.enqueue(MockResponse().setBody("{\"c\":200,\"m\":\"ok\",\"d\":null}"))
        val recorder = Recorder()
        val faceDriven = FaceDrivenServer().apply { setServerCallback(recorder) }

        // The outcome arrives through onRequestError, which is the only place the error field is
        // set.
        faceDriven.raisePriority(BlendJob("b9"))

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS))
        assertEquals("redo error", recorder.error!!.message)
    }
}

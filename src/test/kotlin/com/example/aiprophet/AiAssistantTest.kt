/*
 * Robolectric tests for the AI assistant. MainActivity screens, the view model, Agent and
 * AiAssistantAgent all run against an HTTP server on the port of BuildConfig.LLM_API_URL. That
 * server is either LlmStandIn or an HttpServer with canned replies built inside the test. Both
 * bind the same port, so a test that builds its own server stops LlmStandIn first. Waits go
 * through waitUntil and settle. The database persists across the steps of a test, so their order
 * matters.
 */
package com.example.aiprophet

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.example.aiprophet.agent.AiAssistantAgent
import com.example.aiprophet.agent.core.Agent
import com.example.aiprophet.agent.tools.DateTimeTool
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.ChartRepository
import com.example.aiprophet.data.ChatRepository
import com.example.aiprophet.model.ChatMessage
import com.example.aiprophet.model.Gender
import com.example.aiprophet.ui.compose.screens.AiAssistantViewModel
import com.example.aiprophet.ui.compose.screens.AiAssistantViewModelFactory
import com.example.aiprophet.util.CalendarConverter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.LlmStandIn

/** Job 6: the AI assistant against the LLM stand-in (-Plocal points BuildConfig.LLM_API_URL at it). */
@RunWith(RobolectricTestRunner::class)
class AiAssistantTest {
    /**
     * LlmStandIn and the test-built HttpServers listen on this port, so requests the app sends to
     * LLM_API_URL reach them.
     */
    private val port = URI(BuildConfig.LLM_API_URL).port
    private var llm: LlmStandIn.Running? = null

    /**
     * Tests that replace the server stop LlmStandIn and set llm to null, so stop() only touches a
     * server that is still running.
     */
    @Before fun start() { resetAppSingletons(); llm = LlmStandIn.start(port) }
    @After fun stop() { llm?.stop(); resetAppSingletons() }

    private fun MainActivity.host() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    /**
     * Asks the ViewModelProvider of the current primary navigation fragment, which returns the
     * instance that screen already holds.
     */
    private fun MainActivity.assistant(): AiAssistantViewModel =
        ViewModelProvider(host().childFragmentManager.primaryNavigationFragment as Fragment)[AiAssistantViewModel::class.java]

    /** Asks once the previous reply is complete (while one is loading or streaming, a send is dropped). */
    private fun ask(main: MainActivity, text: String) {
        val state = main.assistant().uiState
        // Without this wait, a second question in the same test would be lost while the first
        // reply is still streaming.
        waitUntil(30000) { !state.value.isLoading && !state.value.isStreaming }
        typeText(main.window.decorView, "输入你的问题", text)
        clickText(main.window.decorView, "发送")
    }

    private fun texts(main: MainActivity) = visibleTexts(main.window.decorView)

    /** Markdown renders asynchronously: waits for a visible text, telling what was on screen if it never came. */
    private fun MainActivity.waitForText(pred: (String) -> Boolean) = try {
        waitUntil(30000) { texts(this).any(pred) }
    } catch (e: AssertionError) {
        // On timeout the failure lists the on-screen texts and the first 300 characters of each
        // message, to tell a rendering lag from a missing reply.
        throw AssertionError("${texts(this)}\n${assistant().uiState.value.messages.map { it.content.take(300) }}")
    }

    @Test
    fun aiTabStreamsReplyThatStaysAsBubble() {
        val app = RuntimeEnvironment.getApplication()
        signIn(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_ai_assistant
        settle()
        val vm = main.assistant()

        // A send with an empty input must add no message and must not start loading.
        clickText(main.window.decorView, "发送")
        assertTrue(vm.uiState.value.messages.isEmpty() && !vm.uiState.value.isLoading)

        // the stream as the screen's state receives it, piece by piece
        val streamed = mutableListOf<String>()
        // Collects on Dispatchers.Default so intermediate streaming states are captured while the
        // test thread waits. synchronized guards the list shared with that thread.
        val watch = CoroutineScope(Dispatchers.Default).launch {
            vm.uiState.collect { if (it.isStreaming) synchronized(streamed) { streamed += it.currentStreamContent } }
        }
        ask(main, "你好")
        waitUntil(30000) { vm.uiState.value.messages.size == 2 && !vm.uiState.value.isStreaming }
        watch.cancel()
        val reply = vm.uiState.value.messages[1].content
        assertTrue(reply, reply.startsWith("你好！很高兴为你服务"))
        // More than one piece, the first shorter than the reply and the last a prefix of it, shows
        // the text grew step by step rather than arriving at once.
        assertTrue(streamed.toString(), streamed.size > 1 && streamed.first().length < reply.length && reply.startsWith(streamed.last()))
        // After streaming ends, the reply must still be visible on screen as a message.
        main.waitForText { it.startsWith("你好！很高兴为你服务") }
    }

    @Test
    fun chartAnalysisToolCallsHistoryAndErrorReply() {
        val app = RuntimeEnvironment.getApplication()
        signIn(app)
        // The analysis of this chart, born 1990-05-17 08:30, starts with 庚午 辛巳 壬午 甲辰, which the
        // waits below look for.
        val chart = CalendarConverter.calculateBaziChart(LocalDateTime.of(1990, 5, 17, 8, 30), Gender.MALE)
        val charts = ChartRepository(AppDatabase.getDatabase(app).chartDao())
        val chartId = runBlocking { charts.saveChart(chart, "张三", "本人") }
        // a second chart with a saved message of its own
        val otherId = runBlocking { charts.saveChart(CalendarConverter.calculateBaziChart(LocalDateTime.of(1978, 11, 25, 6, 5), Gender.MALE), "赵敏", "朋友") }
        val otherMessage = ChatMessage("other", "赵敏的旧消息", 1L, isUser = true, chartId = otherId)
        val dao = AppDatabase.getDatabase(app).chatMessageDao()
        runBlocking { ChatRepository(dao).saveMessage(otherMessage) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening the assistant with a chartId makes it post an analysis of that chart before any
        // question.
        main.host().navController.navigate(R.id.navigation_ai_assistant, bundleOf("chartId" to chartId))
        settle()

        main.waitForText { it.startsWith("八字：庚午 辛巳 壬午 甲辰") }

        ask(main, "现在是什么时间")
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"))
        main.waitForText { "get_current_datetime" in it }
        main.waitForText { today in it }

        ask(main, "我的本人命盘有哪些")
        main.waitForText { "get_chart_data" in it }
        main.waitForText { "张三" in it && "姓名" in it }
        // Five saved messages are expected: the opening analysis, then two question and answer
        // pairs, matching the isUser order checked next.
        waitUntil { runBlocking { dao.getMessagesByChartId(chartId).first() }.size == 5 }
        val saved = runBlocking { dao.getMessagesByChartId(chartId).first() }
        assertEquals(listOf(false, true, false, true, false), saved.map { it.isUser })

        // leave and reopen on that chart, with the LLM gone: the history is back, and a send gets the error reply
        llm?.stop(); llm = null
        // The assistant is reopened with nothing on the port. It must show at least six messages:
        // the five saved ones plus one new one after them.
        reopen(main, chartId)
        val vm = main.assistant()
        waitUntil(15000) { vm.uiState.value.messages.size >= 6 }
        assertEquals(saved.map { it.content }, vm.uiState.value.messages.take(5).map { it.content })
        ask(main, "事业如何")
        // Waits until the last message is an assistant reply beginning with 抱歉 and loading has
        // stopped.
        waitUntil(15000) { vm.uiState.value.messages.last().let { !it.isUser && it.content.startsWith("抱歉") } && !vm.uiState.value.isLoading }
        main.waitForText { it.startsWith("抱歉，我遇到了一些问题") }

        // 清空 deletes this chart's saved messages: reopened, only the new analysis shows; the other chart keeps its own
        clickText(main.window.decorView, "清空")
        // Waits on the DAO until this chart's rows are gone rather than checking only once.
        waitUntil { runBlocking { dao.getMessagesByChartId(chartId).first() }.isEmpty() }
        llm = LlmStandIn.start(port)
        reopen(main, chartId)
        main.waitForText { it.startsWith("八字：庚午 辛巳 壬午 甲辰") }
        settle()
        // After 清空 and reopening, only the freshly generated analysis remains.
        assertEquals(1, main.assistant().uiState.value.messages.size)
        // with the LLM gone, the other chart's analysis is a short error reply that leaves its old message in view
        llm?.stop(); llm = null
        reopen(main, otherId)
        main.waitForText { it == "赵敏的旧消息" }
        // The first message shown equals the saved one, so the failed analysis was added after it
        // without replacing it.
        assertEquals(otherMessage, main.assistant().uiState.value.messages.first())
    }

    /**
     * Popping first discards the open assistant screen, so navigate builds a new one with its own
     * view model and the given chartId. Settling after each step lets each transition finish.
     */
    private fun reopen(main: MainActivity, chartId: Long) {
        main.host().navController.popBackStack()
        settle()
        main.host().navController.navigate(R.id.navigation_ai_assistant, bundleOf("chartId" to chartId))
        settle()
    }

    /** get_current_datetime names a solar term on the term's own day only, never on the day after it. */
    @Test
    fun solarTermOnlyOnItsOwnDay() {
        // getSolarTerm is private, so it is reached by reflection. It takes only a month and a
        // day, so both sides of the check use the current year.
        val getSolarTerm = DateTimeTool::class.java.getDeclaredMethod("getSolarTerm", Int::class.java, Int::class.java)
            .apply { isAccessible = true }
        fun solarTerm(day: LocalDate) = getSolarTerm.invoke(DateTimeTool(), day.monthValue, day.dayOfMonth) as String
        val year = LocalDate.now().year
        // Pairs every day of the current year with the name getSolarTerm gives, keeping only days
        // with a non-empty name.
        val named = generateSequence(LocalDate.of(year, 1, 1)) { it.plusDays(1) }.takeWhile { it.year == year }
            .map { it to solarTerm(it) }.filter { it.second.isNotEmpty() }.toList()
        // The first ten characters of each yyyy-MM-dd HH:mm:ss moment are its date.
        val termDays = CalendarConverter.SolarTermCalculator().getLunarJieQisDateOfTheYear(year).map { LocalDate.parse(it.take(10)) }
        assertEquals(termDays, named.map { it.first })
        // Indexes 0, 22 and 23 follow the calculator's order, which runs from 小寒 to 冬至.
        assertEquals(listOf("小寒", "大雪", "冬至"), listOf(named[0], named[22], named[23]).map { it.second })
        // the day after matched only when the clock's millisecond moved on during the call, so it is asked many times
        termDays.forEach { day -> repeat(50) { assertEquals(day.toString(), "", solarTerm(day.plusDays(1))) } }
    }

    /** Two tool calls in one round, plain and streamed: one assistant message, then a tool message per call, failed calls included. */
    @Test
    fun twoToolCallsInOneRoundAnswerEveryCall() {
        // Keeps every request body the server receives, so the second one can be inspected.
        val requests = mutableListOf<JsonObject>()
        llm?.stop(); llm = null
        // Binds the app's LLM port on loopback once LlmStandIn has released it.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex ->
            val request = Gson().fromJson(ex.requestBody.reader().readText(), JsonObject::class.java).also { requests += it }
            // The first request gets two tool calls, one to a registered tool and one to a name no
            // tool has. Every later request gets the plain answer 好的.
            val message = if (requests.size == 1) """{"role":"assistant","content":"","tool_calls":[
                {"index":0,"id":"a","type":"function","function":{"name":"get_current_datetime","arguments":"{\"format\":\"simple\"}"}},
                {"index":1,"id":"b","type":"function","function":{"name":"no_such_tool","arguments":"{}"}}]}"""
            else """{"role":"assistant","content":"好的"}"""
            // A streaming request gets one SSE data event carrying the message as its delta, then
            // [DONE]. Newlines are removed so the JSON stays on a single data line. A
            // non-streaming request gets one choices body.
            val body = (if (request["stream"]?.asBoolean == true) "data: {\"choices\":[{\"delta\":${message.replace("\n", "")}}]}\n\ndata: [DONE]\n\n"
                else """{"choices":[{"message":$message}]}""").toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            for (stream in listOf(false, true)) {
                requests.clear()
                val agent = Agent().apply { registerTool(DateTimeTool()) }
                val reply = runBlocking { if (stream) agent.chatStream("几点了") else agent.chat("几点了") }
                assertEquals("好的", reply)
                // requests[1] is the follow-up request sent after the tool calls ran, and it
                // carries their results.
                val messages = requests[1].getAsJsonArray("messages").map { it.asJsonObject }
                assertEquals(listOf("system", "user", "assistant", "tool", "tool"), messages.map { it["role"].asString })
                assertEquals(listOf("a", "b"), messages.drop(3).map { it["tool_call_id"].asString })
                assertTrue(messages[3]["content"].asString.startsWith("当前时间: "))
                // The unknown tool still gets a tool message, carrying an error text, rather than
                // being skipped.
                assertTrue(messages[4]["content"].asString.contains("不存在或参数无效"))
            }
        } finally {
            server.stop(0)
        }
    }

    /** A reply cancelled while it streams (the user left the screen) ends in cancellation, not in an error text handed back as the answer. */
    @Test
    fun cancelledReplyIsNotAnswered() {
        llm?.stop(); llm = null
        val asked = CountDownLatch(1)
        val release = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex ->
            asked.countDown()
            // The handler blocks until released, holding the request open so the cancel below
            // lands in the middle of the reply.
            release.await(10, TimeUnit.SECONDS)
            val body = "data: {\"choices\":[{\"delta\":{\"content\":\"好的\"}}]}\n\ndata: [DONE]\n\n".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val agent = AiAssistantAgent(ChartRepository(AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).chartDao()))
            var reply: String? = null
            val job = CoroutineScope(Dispatchers.Default).launch { reply = agent.chatStream("你好") }
            // Cancelling before the request arrives would test nothing, so the test first waits
            // for the server to receive it.
            assertTrue(asked.await(10, TimeUnit.SECONDS))
            job.cancel()
            // Releasing after the cancel lets the handler send its body to a caller that has
            // already stopped waiting.
            release.countDown()
            runBlocking { job.join() }
            // reply stays null because chatStream never returned; an error text returned as the
            // answer would have been assigned here.
            assertEquals(null, reply)
        } finally {
            server.stop(0)
        }
    }

    /** Loading a second chart's messages stops following the first chart's: its later messages stay out of the list. */
    @Test
    fun secondLoadStopsFollowingTheFirstChart() {
        val db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
        val chats = ChatRepository(db.chatMessageDao())
        // The view model is built through the factory with no screen, so only its own message
        // loading is exercised.
        val vm = AiAssistantViewModelFactory(ChartRepository(db.chartDao()), chats).create(AiAssistantViewModel::class.java)
        runBlocking { chats.saveMessage(ChatMessage("a", "甲的消息", 1L, isUser = true, chartId = 1L)) }
        runBlocking { chats.saveMessage(ChatMessage("b", "乙的消息", 2L, isUser = true, chartId = 2L)) }
        vm.loadMessages("1")
        waitUntil { vm.uiState.value.messages.isNotEmpty() }
        vm.loadMessages("2")
        waitUntil { vm.uiState.value.messages.any { it.content == "乙的消息" } }
        // This message is saved to chart 1 after the switch to chart 2. A subscription to chart 1
        // that was still live would pull it into the list.
        runBlocking { chats.saveMessage(ChatMessage("c", "甲的新消息", 3L, isUser = true, chartId = 1L)) }
        // The pause gives any still-running collection for chart 1 time to deliver the new row
        // before the check.
        Thread.sleep(500)
        settle()
        val shown = vm.uiState.value.messages.map { it.content }
        assertTrue(shown.toString(), "乙的消息" in shown && "甲的新消息" !in shown)
    }
}

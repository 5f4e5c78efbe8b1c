/*
 * Checks the community discovery tab. open signs in, builds MainActivity, switches the bottom
 * navigation to the community item and returns the activity with the fragment that the
 * NavHostFragment shows. The assertions read the RecyclerView adapter's item count and the
 * rendered texts. The second test reaches the fragment's own ViewModel to publish, like and
 * comment, then waits for the list to reflect each change. The tall screen qualifier gives the
 * list room to lay out its rows.
 */
package com.example.aiprophet

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.PostEntity
import com.example.aiprophet.data.PostRepository
import com.example.aiprophet.ui.CommunityDiscoveryFragment
import com.example.aiprophet.ui.adapter.PostAdapter
import com.example.aiprophet.viewmodel.CommunityViewModel
import com.example.aiprophet.viewmodel.CommunityViewModelFactory
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Job 8: the community discovery list with its seeded posts, and the ViewModel's public calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class CommunityTest {
    @Before fun reset() = resetAppSingletons()
    @After fun drop() = resetAppSingletons()

    /**
     * settle runs pending work, so the community destination is current when fragment() looks it
     * up.
     */
    private fun open(): Pair<AppCompatActivity, CommunityDiscoveryFragment> {
        signIn(RuntimeEnvironment.getApplication())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_community
        settle()
        return main to fragment(main)
    }

    /**
     * The cast throws unless the primary navigation fragment is CommunityDiscoveryFragment, so
     * this only works after switching to the community tab.
     */
    private fun fragment(main: AppCompatActivity) = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        as NavHostFragment).childFragmentManager.primaryNavigationFragment as CommunityDiscoveryFragment

    private fun list(a: AppCompatActivity) = a.findViewById<RecyclerView>(R.id.recyclerView)

    /** Content, like count and comment count shown under the post of [author] (after its name and time). */
    private fun shown(a: AppCompatActivity, author: String) = visibleTexts(a.window.decorView).let { t ->
        t.indexOf(author).let { if (it < 0) emptyList() else t.subList(it + 2, it + 5) }
    }

    @Test
    fun seededDiscoveryPostsShowOnceAfterLeavingAndReturning() {
        val (activity, _) = open()
        val root = activity.window.decorView
        // Seeding gives four discovery posts: the founder post and three others, whose like and
        // comment counts (67/31, 45/23, 28/12) are checked next.
        waitUntil { list(activity).adapter!!.itemCount == 4 }
        val texts = visibleTexts(root)
        listOf("创始人", "欢迎来到发现页面！在这里你可以探索各种有趣的命理内容和用户分享。", "风水大师", "67", "31",
            "星座研究员", "45", "23", "命理爱好者", "28", "12").forEach { assertTrue("$it in $texts", it in texts) }
        // The founder post must be rendered first.
        assertEquals("创始人", texts.first())

        // leave for another tab and come back: the view (and its seeding) is created again
        val tabs = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        // A round trip through another tab re-creates the view. The count staying at 4 and the
        // welcome text appearing once show that seeding again adds no duplicate rows.
        tabs.selectedItemId = R.id.navigation_charts
        settle()
        tabs.selectedItemId = R.id.navigation_community
        // No condition marks the end state here, because the expected outcome is that nothing more
        // arrives, so the test lets the screen settle before counting.
        settleUntilStable(root)
        assertEquals(4, list(activity).adapter!!.itemCount)
        assertEquals(1, visibleTexts(root).count { it.startsWith("欢迎来到发现页面") })
    }

    @Test
    fun publishedPostAndLikeShowInTheList() {
        val (activity, fragment) = open()
        waitUntil { list(activity).adapter!!.itemCount == 4 }
        // the same ViewModel the fragment holds
        val repository = PostRepository(AppDatabase.getDatabase(activity).postDao())
        // With the fragment as owner, ViewModelProvider returns the instance the fragment already
        // holds, so these calls act on the list on screen. The factory is used only if no instance
        // exists yet.
        val viewModel = ViewModelProvider(fragment, CommunityViewModelFactory(repository))[CommunityViewModel::class.java]

        viewModel.publishPost(PostEntity(userId = "u1", userName = "新手", content = "第一次发帖，请多指教"))
        // A new post starts with zero likes and zero comments.
        waitUntil { shown(activity, "新手") == listOf("第一次发帖，请多指教", "0", "0") }
        // the new post comes right after the founder post
        val posts = (list(activity).adapter as PostAdapter).currentList
        assertEquals(listOf("创始人", "新手"), posts.take(2).map { it.userName })

        // Two likes and one comment move the counts from 0/0 to 2/1. The founder post stays at
        // 0/0, which shows the updates touch only the target id.
        viewModel.likePost(posts[1].id)
        viewModel.likePost(posts[1].id)
        viewModel.commentPost(posts[1].id)
        waitUntil { shown(activity, "新手") == listOf("第一次发帖，请多指教", "2", "1") }
        assertEquals(listOf("欢迎来到发现页面！在这里你可以探索各种有趣的命理内容和用户分享。", "0", "0"), shown(activity, "创始人"))

        val founder = viewModel.getFounderPostByCategory("expert")
        val all = viewModel.getAllPosts()
        // The returned LiveData are observed so they become active and load a value; the test then
        // waits for both.
        founder.observe(fragment) {}
        all.observe(fragment) {}
        // getAllPosts returns 12 posts across categories, more than the four shown on the
        // discovery list.
        waitUntil { founder.value != null && all.value?.size == 12 }
        assertTrue(founder.value!!.content.startsWith("达人页面"))
    }
}

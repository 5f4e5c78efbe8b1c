/*
 * Wraps a post DAO so callers read and change posts without touching it directly, and seeds sample
 * content on request. The read methods hand back the DAO's LiveData unchanged, so observers see
 * later inserts and counter changes made through the suspend methods. initializeDefaultPosts
 * handles three categories in turn. For each one, it checks for a founder post and, only if there
 * is none, inserts that founder post followed by the category's sample posts.
 */
package com.example.aiprophet.data

import androidx.lifecycle.LiveData

/**
 * Keeps no state besides the DAO, and every method except the seeding routine is a direct one-line
 * delegation.
 */
class PostRepository(private val postDao: PostDao) {
    
    fun getAllPosts(): LiveData<List<PostEntity>> = postDao.getAllPosts()
    
    /**
     * The seeding below stores the categories "discovery", "following" and "expert", so those are
     * the values that return seeded posts.
     */
    fun getPostsByCategory(category: String): LiveData<List<PostEntity>> = 
        postDao.getPostsByCategory(category)
    
    /**
     * Emits null while the category has no founder post, for example before initializeDefaultPosts
     * has run for it.
     */
    fun getFounderPostByCategory(category: String): LiveData<PostEntity?> = 
        postDao.getFounderPostByCategory(category)
    
    /**
     * Returns the DAO's Long result directly, and the seeding routine below ignores it.
     */
    suspend fun insertPost(post: PostEntity): Long = postDao.insertPost(post)
    
    suspend fun incrementLikeCount(postId: Long) {
        // Passes the id straight through without checking here that the post exists.
        postDao.incrementLikeCount(postId)
    }
    
    suspend fun incrementCommentCount(postId: Long) {
        // Same pass-through as the like counter, but for the comment total.
        postDao.incrementCommentCount(postId)
    }
    
    // 初始化默认帖子
    suspend fun initializeDefaultPosts() {
        // 检查创始人帖子是否已存在
        val discoveryFounderExists = postDao.checkFounderPostExistsByCategory("discovery") > 0
        // All three checks run before any insert, so each category's decision depends only on its
        // own founder post.
        val followingFounderExists = postDao.checkFounderPostExistsByCategory("following") > 0
        val expertFounderExists = postDao.checkFounderPostExistsByCategory("expert") > 0
        
        // 添加创始人帖子（如果不存在）
        if (!discoveryFounderExists) {
            // Likes and comments are not set here, so founder posts take the entity's defaults,
            // while the sample posts below give explicit counts.
            val founderPost = PostEntity(
                userId = "founder",
                userName = "创始人",
                userAvatar = "https://example.com/avatar.jpg",
                content = "欢迎来到发现页面！在这里你可以探索各种有趣的命理内容和用户分享。",
                isFounderPost = true,
                category = "discovery"
            )
            // The check above looks only at founder posts. Once this insert succeeds, this
            // category's samples are never seeded again, even if a later sample insert fails.
            postDao.insertPost(founderPost)
            
            // 添加一些默认帖子
            val defaultPosts = listOf(
                PostEntity(
                    userId = "user1",
                    userName = "命理爱好者",
                    userAvatar = "https://example.com/avatar1.jpg",
                    content = "最近学习了八字命理的基础知识，发现天干地支的搭配真是奥妙无穷，分享一下我的学习心得...",
                    likes = 28,
                    comments = 12,
                    category = "discovery"
                ),
                PostEntity(
                    userId = "user2",
                    userName = "星座研究员",
                    userAvatar = "https://example.com/avatar2.jpg",
                    content = "命理与星座有很多共通之处，今天来谈谈命盘中的五行与西方占星学的元素理论有哪些相似点和区别。",
                    likes = 45,
                    comments = 23,
                    category = "discovery"
                ),
                PostEntity(
                    userId = "user3",
                    userName = "风水大师",
                    userAvatar = "https://example.com/avatar3.jpg",
                    content = "居家风水小技巧：如何通过简单的家居布置调整，改善家中的气场，增强财运和健康运势。",
                    likes = 67,
                    comments = 31,
                    category = "discovery"
                )
            )
            
            // Each sample is inserted in its own call with no shared transaction here, so a
            // discovery seed adds four rows: one founder post plus three samples.
            for (post in defaultPosts) {
                postDao.insertPost(post)
            }
        }
        
        // 添加关注页面的创始人帖子（如果不存在）
        if (!followingFounderExists) {
            // Same pattern as discovery, with "following" as the category so the check above finds
            // this post on the next run.
            val founderPost = PostEntity(
                userId = "founder",
                userName = "创始人",
                userAvatar = "https://example.com/avatar.jpg",
                content = "这是关注页面，你可以在这里查看你关注的用户发布的内容。",
                isFounderPost = true,
                category = "following"
            )
            // Following seeds three rows: this founder post plus two samples.
            postDao.insertPost(founderPost)
            
            // 添加一些默认帖子
            val defaultPosts = listOf(
                PostEntity(
                    userId = "user4",
                    userName = "命理学院",
                    userAvatar = "https://example.com/avatar4.jpg",
                    content = "【每日一课】今天我们来学习如何分析日柱对一个人事业发展的影响，以及如何从中找出最适合的职业方向。",
                    likes = 89,
                    comments = 42,
                    category = "following"
                ),
                PostEntity(
                    userId = "user5",
                    userName = "紫微研究",
                    userAvatar = "https://example.com/avatar5.jpg",
                    content = "紫微斗数与八字命理的结合应用，能让你的命理分析更加全面和准确，今天分享几个实用的分析技巧。",
                    likes = 56,
                    comments = 18,
                    category = "following"
                )
            )
            
            for (post in defaultPosts) {
                postDao.insertPost(post)
            }
        }
        
        // 添加达人页面的创始人帖子（如果不存在）
        if (!expertFounderExists) {
            // Expert seeding adds four rows, so a first run on an empty table inserts 4 + 3 + 4 =
            // 11 posts.
            val founderPost = PostEntity(
                userId = "founder",
                userName = "创始人",
                userAvatar = "https://example.com/avatar.jpg",
                content = "达人页面汇集了命理领域的专业人士，他们会分享独到的见解和专业知识。",
                isFounderPost = true,
                category = "expert"
            )
            // When the expert founder check is true, none of these posts are inserted, no matter
            // how many expert samples already exist.
            postDao.insertPost(founderPost)
            
            // 添加一些默认帖子
            val defaultPosts = listOf(
                PostEntity(
                    userId = "expert1",
                    userName = "李大师",
                    userAvatar = "https://example.com/expert1.jpg",
                    content = "【专业解析】命理中的财星与偏财星有什么区别？如何从八字中看出一个人的财运走势和理财能力？",
                    likes = 120,
                    comments = 65,
                    category = "expert"
                ),
                PostEntity(
                    userId = "expert2",
                    userName = "张教授",
                    userAvatar = "https://example.com/expert2.jpg",
                    content = "命理学的现代应用：如何将传统命理学与现代心理学结合，帮助人们更好地认识自己和规划人生。",
                    likes = 98,
                    comments = 47,
                    category = "expert"
                ),
                PostEntity(
                    userId = "expert3",
                    userName = "王老师",
                    userAvatar = "https://example.com/expert3.jpg",
                    content = "三十年命理实践经验分享：如何避免命理分析中的常见误区，提高预测的准确性和实用性。",
                    likes = 145,
                    comments = 72,
                    category = "expert"
                )
            )
            
            // If the expert founder post is removed while its samples remain, the next run inserts
            // all three samples again alongside a new founder post.
            for (post in defaultPosts) {
                postDao.insertPost(post)
            }
        }
    }
}

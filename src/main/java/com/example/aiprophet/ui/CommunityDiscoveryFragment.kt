/*
 * Shows the community discovery tab as a RecyclerView whose PostAdapter gets the posts in the
 * "discovery" category from the CommunityViewModel. The view model is built through a factory
 * around a PostRepository over the app database's post DAO. The same repository also seeds default
 * posts on an IO coroutine. Observation is tied to viewLifecycleOwner, so list updates stop when
 * the fragment's view is destroyed.
 */
package com.example.aiprophet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.aiprophet.R
import com.example.aiprophet.data.AppDatabase
import com.example.aiprophet.data.PostRepository
import com.example.aiprophet.ui.adapter.PostAdapter
import com.example.aiprophet.viewmodel.CommunityViewModel
import com.example.aiprophet.viewmodel.CommunityViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommunityDiscoveryFragment : Fragment() {
    private lateinit var viewModel: CommunityViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var postAdapter: PostAdapter
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_community_tab, container, false)
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        
        postAdapter = PostAdapter()
        recyclerView.adapter = postAdapter
        
        val database = AppDatabase.getDatabase(requireContext())
        val repository = PostRepository(database.postDao())
        val factory = CommunityViewModelFactory(repository)
        // ViewModelProvider scoped to this fragment returns the same CommunityViewModel across
        // configuration changes. The factory is used only when a new one must be created.
        viewModel = ViewModelProvider(this, factory)[CommunityViewModel::class.java]
        
        // 初始化default内容
        CoroutineScope(Dispatchers.IO).launch {
            // This scope is created here and bound to no lifecycle, so the seeding is not
            // cancelled when the fragment or its view goes away.
            repository.initializeDefaultPosts()
        }
        
        // observe posts of the discovery category
        viewModel.getPostsByCategory("discovery").observe(viewLifecycleOwner) { posts ->
            postAdapter.submitList(posts)
        }
    }
    
    companion object {
        fun newInstance(): CommunityDiscoveryFragment {
            return CommunityDiscoveryFragment()
        }
    }
}

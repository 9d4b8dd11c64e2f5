/*
 * Shows a five-page swipeable tutorial: four looping videos, then a last page with an animated
 * image and a button that opens MainActivity. On each page selection the activity swaps the shared
 * title and message text and tells the adapter which video to play. The adapter keeps the inflated
 * video views and the last page's image so those calls can reach them. A one-shot instantiate
 * listener starts the first video once page 0 is built, because no video view exists before the
 * pager creates it.
 */
package ts.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sprylab.android.widget.TextureVideoView
import ts.R
import ts.databinding.ActivityTutorialBinding

class TutorialActivity : BaseActivity<ActivityTutorialBinding>(ActivityTutorialBinding::class.java, R.layout.activity_tutorial) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titles = resources.getStringArray(R.array.tutorial_titles)
        // The fifth title is a format string filled with the app name; both arrays need at least
        // five entries, one per page, or indexing below throws.
        titles[4] = String.format(titles[4], getString(R.string.app_name))
        val messages = resources.getStringArray(R.array.tutorial_messages)
        ui.close.setOnClickListener { finish() }
        val adapter = TutorialAdapter(this)
        // Calling playVideoAt(0) here would find no view yet. The listener runs on the first
        // instantiateItem and then removes itself whatever the page, so later page builds never
        // restart a video.
        adapter.setInstantiateListener(object: TutorialAdapter.InstantiateListener {
            override fun onInstantiate(page: Int) {
                if (page == 0) {
                    adapter.playVideoAt(0)
                }
                adapter.setInstantiateListener(null)
            }

        })
        adapter.setOnGoToAppListener(object : TutorialAdapter.OnGoToAppListener {
            override fun onGoToAppPressed() {
                startActivity(Intent(this@TutorialActivity, MainActivity::class.java).apply {
                    // CLEAR_TOP removes activities above an existing MainActivity in the task
                    // before it is shown; the tutorial then finishes itself.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
                finish()
            }
        })
        ui.title.text = titles[0]
        ui.message.text = messages[0]
        ui.pager.adapter = adapter
        // With a limit of 5 every page stays built, so the views the adapter holds stay the ones
        // the pager shows.
        ui.pager.offscreenPageLimit = 5
        ui.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                adapter.playVideoAt(position)
                ui.title.text = titles[position]
                ui.message.text = messages[position]
                // Page 4 is the last page, which has no video; its text container is hidden while
                // the image animates in.
                if (position == 4) {
                    adapter.startImageAnimation(this@TutorialActivity)
                    ui.container.visibility = View.GONE
                } else {
                    if (ui.container.visibility != View.VISIBLE) {
                        ui.container.visibility = View.VISIBLE
                    }
                    // The image is made invisible again so the scale-in replays on the next visit
                    // to the last page.
                    adapter.hideImage()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        ui.indicator.setViewPager(ui.pager)
    }

    internal class TutorialAdapter(context: Context) : PagerAdapter() {
        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        /**
         * One slot per video page (positions 0 to 3), filled in instantiateItem and never cleared
         * by destroyItem.
         */
        private val videoViews = arrayOfNulls<TextureVideoView>(4)
        private var image: ImageView? = null
        /**
         * Base of android.resource URIs; for example, position 0 resolves to this prefix followed
         * by "raw/tutorial_2".
         */
        private val initialVideoPath = "android.resource://${context.packageName}/"
        private var onGoToAppListener: OnGoToAppListener? = null
        private var instantiateListener: InstantiateListener? = null

        fun setInstantiateListener(listener: InstantiateListener?) {
            this.instantiateListener = listener
        }

        fun setOnGoToAppListener(listener: OnGoToAppListener?) {
            this.onGoToAppListener = listener
        }

        override fun getCount(): Int = 5

        /**
         * Each page is keyed by its root view, which instantiateItem returns.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = obj == view

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val view: View
            // Positions 0 to 3 are video pages; position 4 is the closing page.
            if (position < 4) {
                view = layoutInflater.inflate(R.layout.layout_tutorial_page, null)
                val videoView: TextureVideoView = view.findViewById(R.id.tutorial_video)
                videoViews[position] = videoView
                // The tutorial videos by raw resource name, which stays when ids are renumbered
                videoView.setVideoURI(Uri.parse(when (position) {
                    0 -> "${initialVideoPath}raw/tutorial_2"
                    1 -> "${initialVideoPath}raw/tutorial_4"
                    2 -> "${initialVideoPath}raw/tutorial_3"
                    3 -> "${initialVideoPath}raw/tutorial_1"
                    else -> ""
                }))
                // Starts at 100 ms, the same position playVideoAt rewinds inactive videos to.
                videoView.seekTo(100)
                // Restarting on completion makes each video loop.
                videoView.setOnCompletionListener { mp -> mp.start() }
            } else {
                view = layoutInflater.inflate(R.layout.layout_tutorial_last, null)
                image = view.findViewById(R.id.tutorial_image)
                view.findViewById<View>(R.id.tutorial_go_to_app).setOnClickListener {
                    onGoToAppListener?.onGoToAppPressed()
                }
            }
            collection.addView(view, 0)

            // Runs after the view is added, so the video for this position is already stored in
            // videoViews.
            if (instantiateListener != null) {
                instantiateListener!!.onInstantiate(position)
            }

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        fun hideImage() {
            image?.visibility = View.INVISIBLE
        }

        fun startImageAnimation(context: Context) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.scale_in_anim)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // The image becomes visible only as the animation begins, undoing hideImage.
                    image?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            image?.startAnimation(animation)
        }

        /**
         * Pauses and rewinds every stored video except the one at position, which starts. For
         * example, playVideoAt(2) rewinds 0, 1 and 3 and starts 2; position 4 matches no slot, so
         * all four stop. Empty slots are skipped.
         */
        fun playVideoAt(position: Int) {
            for (i in 0..3) {
                if (i != position) {
                    if (videoViews[i] != null) {
                        videoViews[i]?.pause()
                        videoViews[i]?.seekTo(100)
                    }
                } else {
                    videoViews[i]?.start()
                }
            }
        }

        interface InstantiateListener {
            fun onInstantiate(page: Int)
        }

        interface OnGoToAppListener {
            fun onGoToAppPressed()
        }
    }
}

# The gold dragon: two fire heads, then the boss between its aim points.
MAP = dict(w=70, h=14, areas=[(0, 0, 12, 69, 13)])

LEVEL = dict(
    title='The gold dragon', map=MAP,
    actors=[
        (0, (0x68, 0, 96, 287), []),                      # 0 hero
        (32, (0x22, 0, 1050, 250), []),                   # 1 left aim point
        (32, (0x22, 0, 1500, 250), []),                   # 2 right aim point
        (56, (0x28, 0, 560, 170), [0, 4, 10, -1, -1]),    # 3 fire head: type 0, shots, hp (flies left)
        (56, (0x28, 7, 800, 140), [1, 3, 10, -1, -1]),    # 4 far fire head: type 1
        (56, (0x29, 0, 1400, 250), [3, 3, 60, 1, 2]),     # 5 boss: type 3, shots, hp, aims
        (14, (0x20, 4, 1640, 287), []),                   # 6 level end
    ],
    texts=['The gold dragon burns the land.', 'Jump onto its head to ride it.'])
